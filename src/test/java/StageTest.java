/*
 * Drives the running game through the harness from the story through stage 1 and its boss to the
 * results and the loading of stage 2, then checks the pool's reuse order on its own.
 * NAME_ASCENDING makes the tests run in letter order, and they share one game: each of a to f
 * starts where the one before it stopped, so none of them passes alone. g builds its own pool.
 * Play's helpers find active enemies by pool and type, count the items in use and poll with a 15
 * second limit.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage 1 from the story to its boss, the results and the load of stage 2; the pool's reuse. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest extends Play {

	@Test
	public void a_storyScrollsAndIsSkippedIntoStageOneAndItsHelpCard() throws Exception {
		startToMenu();
		waitMenuIdle();
		set("menuSelection", 0);
		press(SELECT);
		waitForState(17, 3000);
		int scroll = getInt("storyScroll");
		frames(3);
		assertTrue("the story scrolls", getInt("storyScroll") > scroll);
		// Skipping the story moves the state to 10 at once, with no frames in between.
		press(LEFT_SOFT);
		assertEquals(10, getInt("state"));
		loadTo(3);
		assertEquals(1, getInt("currentStage"));
		assertTrue("the help card", getBool("helpVisible"));
		frames(3);
		// Three frames pass and spawnTime stays at 0, so the schedule does not advance while the
		// card is shown.
		assertEquals("the card holds the stage", 0, getInt("spawnTime"));
		press(SELECT);
		assertFalse(getBool("helpVisible"));
		assertTrue("the stage runs", getInt("spawnTime") > 0);
	}

	@Test
	public void b_enemiesComeOnTimeFlyFireAndDieToTheShots() throws Exception {
		GameConfig.cheatMode = true;
		hold('5'); // charging the laser holds the plane's fire
		assertTrue(getInt("spawnTime") < 36);
		assertEquals("nobody before time 36", 0, getInt("spawnIndex"));
		// Neither the schedule nor the enemies are left to run on their own here: until polls,
		// frame by frame, until the third entry has spawned.
		until("the first three", () -> getInt("spawnIndex") == 3);
		assertTrue(getInt("spawnTime") > 46);
		Enemy plane = find("attackPlanePool", 33);
		int x = plane.x;
		frames(1);
		assertTrue("it flies its moves", plane.x > x);
		until("a shot at the plane", () -> used("enemyBulletPool") > 0);
		release('5');
		// jump moves the schedule to entry 7 at time 128, so the later frames spawn from that
		// entry.
		jump(7, 128); // a missile that drops a power-up, in the line of fire
		until("a kill", () -> getInt("killCount") > 0);
		assertTrue("score", p().score > 0);
		assertTrue("an explosion", used("explosionPool") > 0);
		until("its pickup", () -> used("pickupPool") > 0);
	}

	@Test
	public void c_aPlaneThatRamsThePlaneIsHurtToo() throws Exception {
		((ObjectPool) get("battlePlanePool")).reset();
		jump(8, 156);
		final Enemy plane = await("battlePlanePool", 32);
		((ObjectPool) get("enemyBulletPool")).reset();
		set("hitRecovery", false);
		p().hp = 8;
		// Each poll puts the plane back on the player because it keeps flying its moves in
		// between.
		until("the ram", () -> {
			plane.x = p().x;
			plane.y = p().y + 20; // below the plane's shots
			return plane.hp < 7;
		});
		// The player starts at 8 and ends at 5, so the ram costs the player 3.
		assertEquals("hurt by its damage", 5, p().hp);
		((ObjectPool) get("battlePlanePool")).release(plane);
		// Once released, the plane is outside the pool, so placing it on the player again must
		// leave its hp unchanged.
		int hp = plane.hp;
		plane.x = p().x;
		plane.y = p().y + 20;
		frames(3);
		assertEquals("a plane gone from its pool rams no more", hp, plane.hp);
	}

	@Test
	public void d_groundTurretsTurnToThePlane() throws Exception {
		p().x = 10; // out of the turrets' column
		jump(34, 455);
		Enemy turret = await("smallEnemyPool", 31);
		frames(2);
		int below = turret.shotIndex;
		p().x = 200;
		p().y = turret.y;
		frames(2);
		assertNotEquals(below, turret.shotIndex);
		// Puts the player back at 104,168 because the later tests share this game.
		p().x = 104;
		p().y = 168;
	}

	@Test
	public void e_theBossHoldsTheScheduleInItsLoopAndItsFallEndsTheStage() throws Exception {
		jump(115, 1574);
		final Enemy boss = await("finalBossPool", 35);
		assertTrue(getBool("finalBossActive"));
		frames(1);
		assertTrue("its health bar", getInt("barWidth") > 0);
		jump(120, 1609);
		// After the jump to entry 120, the index returning to 118 with spawnTime at or below 1602
		// shows that the schedule was rewound while the boss lives.
		until("the loop back", () -> getInt("spawnIndex") == 118);
		assertTrue(getInt("spawnTime") <= 1602);
		int spawned = getInt("spawnedCount");
		until("the replay", () -> getInt("spawnIndex") == 119);
		// Replaying entry 118 adds exactly one to spawnedCount.
		assertEquals(spawned + 1, getInt("spawnedCount"));
		p().y = 100; // above the planes that replay across the line of fire
		boss.hp = 1;
		until("its fall", () -> getBool("bossDefeated"));
		assertFalse(getBool("finalBossActive"));
		set("clearTimer", 150);
		until("the fly-out", () -> getBool("flyingOut"));
		int y = p().y;
		frames(2);
		assertTrue(p().y < y);
		set("killCount", 45);
		set("spawnedCount", 60);
		// The killCount of 45 and spawnedCount of 60 set above give f an accuracy of 4500 / 60 =
		// 75.
		waitForState(4, 3000);
	}

	@Test
	public void f_theResultCountsKillsHpAndScoreThenTheNextStageLoads() throws Exception {
		frames(1);
		// Integer division, as the game uses. With 45 of 60 this gives 75, an accuracyScore of
		// 7500, and with 5 hp a livesScore of 1200.
		int accuracy = getInt("killCount") * 100 / getInt("spawnedCount");
		assertEquals(accuracy, getInt("accuracy"));
		assertEquals(accuracy * 100, getInt("accuracyScore"));
		assertEquals((p().hp + 1) * 200, getInt("livesScore"));
		assertEquals(getInt("previousScore") + accuracy * 100 + (p().hp + 1) * 200, p().score);
		press(LEFT_SOFT);
		assertEquals(10, getInt("state"));
		loadTo(3);
		assertEquals(2, getInt("currentStage"));
	}

	@Test
	public void g_aFullPoolHandsOutTheOneAfterTheLastHandedOut() {
		Bullet[] items = { new Bullet(), new Bullet(), new Bullet() };
		ObjectPool pool = new ObjectPool(items);
		// All three items are now in use.
		for (int i = 0; i < 3; i++) {
			pool.acquire();
		}
		pool.release(items[1]);
		assertSame(items[1], pool.acquire());
		// With the pool full, the next acquire goes to the item after items[1], the last one
		// handed out, and the one after that wraps around to items[0].
		assertSame("full: the one after the last handed out", items[2], pool.acquire());
		assertSame(items[0], pool.acquire());
	}
}

/** Helpers of StageTest and BossTest. */
abstract class Play extends GameHarness {

	static void until(String what, Condition condition) throws Exception {
		waitFor(what, condition, 15000);
	}

	static void jump(int index, int time) throws Exception {
		set("spawnTime", time);
		set("spawnIndex", index);
	}

	/**
	 * Searches the pool's items in array order and returns the first active one of that type, or
	 * null if there is none.
	 */
	static Enemy find(String pool, int type) throws Exception {
		for (Object o : ((ObjectPool) get(pool)).getItems()) {
			if (((Enemy) o).active && ((Enemy) o).type == type) {
				return (Enemy) o;
			}
		}
		return null;
	}

	static Enemy await(final String pool, final int type) throws Exception {
		until("a " + type, () -> find(pool, type) != null);
		return find(pool, type);
	}

	/**
	 * Counts the pool's items in use, so a result above 0 shows that at least one item was
	 * acquired.
	 */
	static int used(String pool) throws Exception {
		return ((ObjectPool) get(pool)).getUsedCount();
	}

	static PlayerPlane p() {
		return PlayerPlane.getInstance();
	}
}
