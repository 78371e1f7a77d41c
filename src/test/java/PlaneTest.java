/*
 * Tests the player's plane in stage 1 of one running game, entered once before all tests, which
 * run in name order. Most tests begin with calm, which resets the pools and the plane. Still
 * battle planes, enemy bullets or pickups are then put straight into their pools with enemy,
 * enemyBullet and touch, and the tests watch the result over frames. They cover movement bounds,
 * volleys by power level, the laser's charge, beam and cooling, bombs, pickups, hits and game
 * over. The last two tests check that a restart or a new game resets hp, power, score and bombs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The player's plane in stage 1: moving, shooting, the laser, bombs, pickups, hits and restarts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaneTest extends GameHarness {
	/**
	 * Key codes of the digit keys '5', '3', '2' and '4'.
	 */
	static final int FIVE = 53, THREE = 51, TWO = 50, FOUR = 52;

	@BeforeClass
	public static void intoStage() throws Exception {
		startGame();
		startToMenu();
		menuToStage();
	}

	static PlayerPlane plane() {
		return PlayerPlane.getInstance();
	}

	static LaserGun laser() {
		return LaserGun.getInstance();
	}

	static ObjectPool pool(String name) throws Exception {
		return (ObjectPool) get(name);
	}

	/** Holds the schedule, empties the pools and puts the plane back at its start, unhurt. */
	static void calm() throws Exception {
		// Any bomb is waited out first so its blast cannot hurt the enemies a test then places.
		waitFor("the bomb to end", new Condition() {
			public boolean holds() {
				return !plane().isBombing();
			}
		}, 5000);
		set("spawnTime", Integer.valueOf(-100000));
		// A spawnTime of -100000 holds back new spawns, and each reset enemy is also moved far
		// above the screen.
		for (String name : new String[] { "battlePlanePool", "attackPlanePool", "smallEnemyPool" }) {
			pool(name).reset();
			for (Object o : pool(name).getItems()) {
				((Enemy) o).y = -1000;
			}
		}
		for (String name : new String[] { "enemyBulletPool", "pickupPool", "playerBulletPool" }) {
			pool(name).reset();
		}
		laser().stop();
		PlayerPlane p = plane();
		p.x = 104;
		p.y = 168;
		p.hp = 8;
		p.powerLevel = 1;
		set("hitRecovery", Boolean.FALSE);
		// With hitRecovery cleared, the next hit counts at once; the frame lets the game pick up
		// the new values.
		frames(1);
	}

	/** A battle plane that stands still at x, y; shot 3 fires nothing. */
	static Enemy enemy(int x, int y, int hp, int kind, int shot) throws Exception {
		for (Object o : pool("battlePlanePool").getItems()) {
			Enemy e = (Enemy) o;
			// The first free battle plane is reused, and its position is set after init.
			if (!e.active) {
				e.init(new byte[] { 0, 0, (byte) kind, 32, 0, 0, 127 }, 67, 40, 3, hp, shot, 4930);
				e.x = x;
				e.y = y;
				e.active = true;
				return e;
			}
		}
		throw new AssertionError("no free battle plane");
	}

	/** A still enemy bullet at x, y. */
	static Bullet enemyBullet(int x, int y) throws Exception {
		for (Object o : pool("enemyBulletPool").getItems()) {
			Bullet b = (Bullet) o;
			if (!b.active) {
				// With zero speed, the 6 by 6 bullet stays where it is placed.
				b.type = 0;
				b.x = x;
				b.y = y;
				b.dx = 0;
				b.dy = 0;
				b.width = 6;
				b.height = 6;
				b.dead = false;
				b.active = true;
				return b;
			}
		}
		throw new AssertionError("no free enemy bullet");
	}

	/** Drops a still pickup of the kind onto the plane and waits until it is taken and painted. */
	static void touch(int kind) throws Exception {
		for (Object o : pool("pickupPool").getItems()) {
			final Pickup p = (Pickup) o;
			if (!p.active) {
				p.kind = kind;
				// Set 9 up and 9 left of the plane with no speed, it overlaps the plane until
				// taken.
				p.x = plane().x - 9;
				p.y = plane().y - 9;
				p.dx = 0;
				p.dy = 0;
				p.ticks = 0;
				p.active = true;
				waitFor("the pickup to be taken", new Condition() {
					public boolean holds() {
						return !p.active;
					}
				}, 2000);
				frames(1);
				return;
			}
		}
		throw new AssertionError("no free pickup");
	}

	static void waitUntil(String what, Condition c) throws Exception {
		waitFor(what, c, 5000);
	}

	@Test
	public void a_keysMoveThePlaneWithinItsBoundsAndItTiltsWhileTurning() throws Exception {
		calm();
		PlayerPlane p = plane();
		// Starting 12 short of the right bound at 200, the plane reaches it within the 4 frames
		// held.
		p.x = 188;
		hold(RIGHT);
		assertEquals("tilts right", 1, p.getState());
		frames(2);
		assertEquals("stops at the right bound", 200, p.x);
		release(RIGHT);
		assertEquals("level again", 0, p.getState());
		// Key '4' moves left like LEFT and tilts the plane, state 2.
		hold(FOUR);
		assertEquals("tilts left", 2, p.getState());
		assertTrue("moves left", p.x < 200);
		release(FOUR);
		assertEquals(0, p.getState());
		p.x = 14;
		hold(LEFT);
		frames(1);
		release(LEFT);
		assertEquals("stops at the left bound", 8, p.x);
		p.y = 66;
		// Key '2' moves up like UP, stopping at the top bound of 54.
		hold(TWO);
		frames(1);
		release(TWO);
		assertEquals("stops at the top bound", 54, p.y);
		p.y = 192;
		hold(DOWN);
		frames(1);
		release(DOWN);
		assertEquals("stops at the bottom bound", 204, p.y);
		assertEquals("no tilt moving up or down", 0, p.getState());
	}

	@Test
	public void b_theGunFiresAVolleyEveryFifthFrameAndItsShotsFlyUpAndHit() throws Exception {
		calm();
		// A fresh shot of power level 1 (53 high) sits at y 168 - 14 - 53 - 16 after its first move.
		int fresh = plane().y - 83;
		TreeSet<Integer> volleys = new TreeSet<Integer>();
		for (int i = 0; i < 16; i++) {
			frames(1);
			Thread.sleep(25);
			int tick = getInt("frameTicks");
			for (Object o : pool("playerBulletPool").getItems()) {
				Bullet b = (Bullet) o;
				if (b.active) {
					assertTrue("flies up", b.dy < 0);
					// (fresh - b.y) / 16 counts the frames a shot has flown at 16 a frame, so
					// subtracting it from the tick gives its firing frame: a shot 32 above fresh
					// seen at tick 100 was fired at 98.
					volleys.add(Integer.valueOf(tick - (fresh - b.y) / 16));
				}
			}
		}
		// At least 3 volleys in 16 frames, with firing frames exactly 5 apart.
		assertTrue("volleys " + volleys, volleys.size() >= 3);
		Integer last = null;
		for (Integer v : volleys) {
			if (last != null) {
				assertEquals("frames between volleys " + volleys, 5, v.intValue() - last.intValue());
			}
			last = v;
		}
		final Enemy e = enemy(plane().x, 30, 100, 0, 3);
		// A second enemy in the same spot shows that a shot is spent on the first one it hits.
		Enemy behind = enemy(plane().x, 30, 100, 0, 3);
		waitUntil("a shot to hit the enemy", new Condition() {
			public boolean holds() {
				return e.hp < 100;
			}
		});
		// Each shot does 5, so the hp lost is a multiple of 5.
		assertEquals("a shot of power level 1 does 5", 0, (100 - e.hp) % 5);
		assertEquals("a shot is spent on one enemy", 100, behind.hp);
	}

	@Test
	public void c_thePowerLevelPicksTheVolley() throws Exception {
		calm();
		String[] expected = { "[0]", "[1]", "[2]", "[2, 3, 4]" };
		for (int level = 0; level <= 3; level++) {
			plane().powerLevel = level;
			frames(1);
			// The pool is emptied after one frame at the new level. The 6 frames that follow then
			// hold at least one volley of that level, since volleys come every fifth frame.
			pool("playerBulletPool").reset();
			frames(6);
			TreeSet<Integer> kinds = new TreeSet<Integer>();
			for (Object o : pool("playerBulletPool").getItems()) {
				Bullet b = (Bullet) o;
				if (b.active) {
					kinds.add(Integer.valueOf(b.kind));
					assertTrue(b.dy < 0);
					// Kind 3 drifts left at -4, kind 4 right at 4, and the others fly straight up.
					assertEquals("sideways by kind", b.kind == 3 ? -4 : b.kind == 4 ? 4 : 0, b.dx);
				}
			}
			// Levels 0 to 2 fire one shot of kind 0, 1 or 2, and level 3 fires kinds 2, 3 and 4.
			assertEquals("kinds at power level " + level, expected[level], kinds.toString());
		}
	}

	@Test
	public void d_aFullLaserFiresUntilLetGoOrSpentThenCools() throws Exception {
		calm();
		hold(FIVE);
		// Emptied once charging starts, so any volley seen later would have come while charging.
		pool("playerBulletPool").reset();
		assertTrue("charging", laser().getCharge() > 0 && !laser().isReady());
		waitUntil("a full charge", new Condition() {
			public boolean holds() {
				return laser().isReady();
			}
		});
		assertEquals(17, laser().getCharge());
		frames(2);
		assertFalse("no beam while held", laser().isFiring());
		assertEquals("no volley while charging", 0, pool("playerBulletPool").getUsedCount());
		// Enemies 80 and 110 above the plane and a bullet 50 above it all lie in the beam's path,
		// so one beam must reach each of them.
		final Enemy e = enemy(plane().x, plane().y - 80, 100, 0, 3);
		final Enemy upper = enemy(plane().x, plane().y - 110, 100, 0, 3);
		Bullet b = enemyBullet(plane().x + 4, plane().y - 50);
		release(FIVE);
		assertTrue("fires on release", laser().isFiring());
		waitUntil("the beam to hurt both enemies", new Condition() {
			public boolean holds() {
				return e.hp < 100 && upper.hp < 100;
			}
		});
		assertFalse("the beam removed the enemy bullet", b.active);
		// A press and release while firing stops the beam and starts cooling.
		press(FIVE);
		assertFalse("let go again stops it", laser().isFiring());
		assertTrue(laser().isCooling());
		hold(FIVE);
		frames(2);
		assertEquals("no charge while cooling", 0, laser().getCharge());
		release(FIVE);
		set(laser(), "coolTimer", Integer.valueOf(1));
		// A coolTimer of 1 ends the cooling on this frame.
		frames(1);
		assertFalse(laser().isCooling());
		hold(FIVE);
		set(laser(), "charge", Integer.valueOf(15));
		// A charge of 15 leaves only 2 to the full 17.
		waitUntil("a full charge", new Condition() {
			public boolean holds() {
				return laser().isReady();
			}
		});
		release(FIVE);
		assertTrue(laser().isFiring());
		set(laser(), "beamTimer", Integer.valueOf(2));
		// A beamTimer of 2 spends the beam within these 2 frames, and cooling follows.
		frames(2);
		assertFalse("spent", laser().isFiring());
		assertTrue(laser().isCooling());
		// Stopping leaves the laser idle for later tests.
		laser().stop();
	}

	@Test
	public void e_lettingGoBeforeFullCancelsTheLaser() throws Exception {
		calm();
		// SELECT charges the laser just like '5'.
		hold(SELECT);
		frames(3);
		assertTrue("select charges too", laser().getCharge() > 0 && !laser().isReady());
		release(SELECT);
		frames(2);
		// Released before full, the charge falls to 0 with no beam and no cooling.
		assertEquals("cancelled", 0, laser().getCharge());
		assertFalse("no beam", laser().isFiring());
		assertFalse("no cooling", laser().isCooling());
	}

	@Test
	public void f_aBombHurtsEveryEnemyClearsTheirBulletsAndShakes() throws Exception {
		calm();
		final Enemy near = enemy(60, 30, 200, 0, 3);
		final Enemy far = enemy(170, 120, 200, 0, 3);
		Enemy immune = enemy(20, 160, 200, 0, 3);
		// As type 46 it gets an immune phase, which the loop below keeps it in.
		immune.type = 46;
		Bullet b1 = enemyBullet(20, 100);
		Bullet b2 = enemyBullet(190, 40);
		press(THREE);
		// Key '3' drops a bomb, taking the count from 3 to 2.
		assertEquals("one bomb used", 2, plane().getBombs());
		assertTrue(plane().isBombing());
		boolean shook = false;
		while (plane().isBombing()) {
			// Polled until the bomb ends: a nonzero shakeIndex shows the shake, and phaseCount 35
			// on each poll keeps the 46 immune throughout.
			shook |= ((Number) get("shakeIndex")).intValue() != 0;
			set(immune, "phaseCount", Integer.valueOf(35)); // a 46 in its immune phase
			Thread.sleep(10);
		}
		assertTrue("the screen shook", shook);
		assertTrue("hurts every enemy", near.hp < 200 && far.hp < 200);
		assertEquals("but a 46 while immune", 200, immune.hp);
		assertFalse("clears enemy bullets", b1.active || b2.active);
		assertFalse("the blast is over", plane().getExploded());
	}

	@Test
	public void g_bombsStayWithin0And5() throws Exception {
		calm();
		// With no bombs, '3' does nothing and the count stays 0.
		plane().setBombs((byte) 0);
		press(THREE);
		frames(1);
		assertEquals("none left", 0, plane().getBombs());
		assertFalse("nothing happens", plane().isBombing());
		plane().setBombs((byte) 4);
		// A kind 3 pickup adds one bomb, taking 4 to 5, and the count stays at 5 after the next
		// pickup.
		touch(3);
		assertEquals(5, plane().getBombs());
		touch(5);
		assertEquals("at most 5", 5, plane().getBombs());
	}

	@Test
	public void h_pickupsDropFromCarriersBounceAndTakeEffect() throws Exception {
		calm();
		// A kind 1 enemy with 1 hp, under the gun's line of fire, dies at once and drops a pickup
		// of kind 1.
		enemy(plane().x, 40, 1, 1, 3);
		final ObjectPool pickups = pool("pickupPool");
		waitUntil("a pickup to drop", new Condition() {
			public boolean holds() {
				return pickups.getUsedCount() == 1;
			}
		});
		Pickup p = null;
		for (Object o : pickups.getItems()) {
			if (((Pickup) o).active) {
				p = (Pickup) o;
			}
		}
		assertEquals("the carrier's kind", 1, p.getKind());
		p.y = 0;
		p.x = 100;
		p.dy = 0;
		// dx 100 throws it against the sides every frame, so it must stay in 0 to 208 and be gone
		// within 40 frames.
		p.dx = 100;
		for (int i = 0; p.active; i++) {
			assertTrue("bounces within the play area", p.x >= 0 && p.x <= 208);
			assertTrue("gone after 7 bounces", i < 40);
			frames(1);
		}
		// ticks counts its bounces, and at 7 it is removed.
		assertEquals(7, p.ticks);
		Pickup spent = new Pickup(), next = new Pickup();
		spent.active = next.active = true;
		spent.ticks = 7;
		next.x = 100;
		next.dx = 2;
		// A spent pickup, ticks 7, followed by a moving one shows that removing one still moves
		// the next: 100 + 2 = 102.
		call("updatePickups", new ObjectPool(new Object[] { spent, next }));
		assertFalse(spent.active);
		assertEquals("the next one still moves", 102, next.x);
		int score = plane().score;
		// A kind 1 pickup raises power from 1 to 2 and adds 100 points.
		touch(1);
		assertEquals("power up", 2, plane().powerLevel);
		assertEquals(score + 100, plane().score);
		plane().hp = 3;
		// Kind 2 heals hp from 3 to the full 8.
		touch(2);
		assertEquals("healed to full", 8, plane().hp);
	}

	@Test
	public void i_powerAndHealStopAtTheirCaps() throws Exception {
		calm();
		plane().powerLevel = 3;
		// At level 3 and 8 hp, both pickups change nothing.
		touch(1);
		assertEquals("power at most 3", 3, plane().powerLevel);
		touch(2);
		assertEquals("hp at most 8", 8, plane().hp);
	}

	@Test
	public void j_aHitCostsHpAndPowerAndTheShipBlinks() throws Exception {
		calm();
		plane().powerLevel = 2;
		// An enemy 50 above the plane fires at it, and hitRecovery turns on when the shot lands.
		enemy(plane().x, plane().y - 50, 100, 0, 3).fire();
		waitUntil("the hit", new Condition() {
			public boolean holds() throws Exception {
				return getBool("hitRecovery");
			}
		});
		frames(1);
		assertTrue("costs hp", plane().hp < 8);
		// The hit costs one power level, 2 to 1, and puts the plane in state 3 while it blinks.
		assertEquals("costs a power level", 1, plane().powerLevel);
		assertEquals("hit state", 3, plane().getState());
		set("hitTimer", Integer.valueOf(20));
		waitUntil("the blinking to end", new Condition() {
			public boolean holds() throws Exception {
				return !getBool("hitRecovery");
			}
		});
		frames(1);
		assertEquals(0, plane().getState());
	}

	@Test
	public void k_belowZeroHpTheGameIsOverAndRestartsFresh() throws Exception {
		calm();
		plane().hp = 0;
		plane().powerLevel = 0;
		plane().score = 1234;
		// At 0 hp, this hit takes the plane below zero and it explodes.
		enemy(plane().x, plane().y - 50, 100, 0, 3).fire();
		waitUntil("the plane to explode", new Condition() {
			public boolean holds() {
				return plane().exploding;
			}
		});
		plane().ticks = 30;
		waitForState(13, 5000);
		assertTrue(getBool("gameOver"));
		assertEquals("restart is offered first", 1, getInt("menuSelection"));
		waitUntil("the pause menu", new Condition() {
			public boolean holds() throws Exception {
				return getInt("menuOffset") == 79;
			}
		});
		// Continue is left out after game over: UP from 1 wraps to 5, DOWN goes back to 1, and
		// SELECT restarts.
		press(UP);
		assertEquals("no continue", 5, getInt("menuSelection"));
		press(DOWN);
		press(SELECT);
		waitForState(3, 5000);
		frames(2);
		assertFalse(getBool("gameOver"));
		assertTrue(plane().active && !plane().exploding);
		assertFresh();
	}

	@Test
	public void l_restartAndANewGameStartFresh() throws Exception {
		calm();
		// spoil changes every value assertFresh checks, so a restart must reset all four.
		spoil();
		press(LEFT_SOFT);
		openPause();
		// DOWN from continue, item 0, reaches restart, item 1.
		press(DOWN);
		assertEquals(1, getInt("menuSelection"));
		press(SELECT);
		waitForState(3, 5000);
		assertFresh();
		spoil();
		press(LEFT_SOFT);
		openPause();
		// UP from 0 wraps to 5, back to the main menu, and a new game from there must also start
		// fresh.
		press(UP);
		assertEquals("quit to the menu", 5, getInt("menuSelection"));
		press(SELECT);
		loadTo(2);
		menuToStage();
		assertFresh();
	}

	static void spoil() {
		PlayerPlane p = plane();
		p.hp = 4;
		p.powerLevel = 3;
		p.score = 777;
		p.setBombs((byte) 1);
	}

	static void openPause() throws Exception {
		// The pause menu must be in state 13 and resting at offset 79 before keys count.
		waitForState(13, 3000);
		waitUntil("the pause menu", new Condition() {
			public boolean holds() throws Exception {
				return getInt("menuOffset") == 79;
			}
		});
	}

	static void assertFresh() {
		PlayerPlane p = plane();
		assertEquals("hp", 8, p.hp);
		assertEquals("power", 1, p.powerLevel);
		assertEquals("score", 0, p.score);
		assertEquals("bombs", 3, p.getBombs());
	}
}
