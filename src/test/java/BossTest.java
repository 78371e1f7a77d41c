/*
 * Plays stages 2 and 3 as one run of the game, shared by the tests. The tests run in name order,
 * and each begins where the previous one stopped. a_ loads stage 2 straight from the menu, and c_
 * ends it with stage 3 loaded for the rest. Each test jumps ahead in the stage, waits for an enemy
 * from a named pool and checks the canvas fields that track bosses, health bars and the spawn
 * loop, killing bosses with shootDown. The last test beats the final boss, checks the recorded
 * score and the ending, and returns to the menu.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stages 2 and 3 with their bosses, straight from the menu, and the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest extends Play {

	/** Lowers the boss's hp for the plane's laser and, once it is hit, shortens its explosions. */
	static void shootDown(final Enemy boss) throws Exception {
		final LaserGun laser = LaserGun.getInstance();
		// A held key builds no charge while the laser cools, so the laser must be idle first.
		until("the laser", () -> !laser.isCooling() && !laser.isFiring());
		p().x = boss.x;
		p().y = 168;
		// With one hp left, the first beam hit kills the boss, whatever its health was.
		boss.hp = 1;
		// The beam fires only on release once the charge is full; letting go earlier cancels it.
		hold('5');
		until("the charge", () -> laser.isReady());
		release('5');
		until("the boss hit", () -> boss.dead);
		set(boss, "deathTimer", 3);
	}

	@Test
	public void a_stageTwoTowersStayAsWrecksAndFirePlanesCome() throws Exception {
		startToMenu();
		// Cheat mode keeps the plane alive through the hits it takes while the tests wait on
		// enemies.
		GameConfig.cheatMode = true;
		set("currentStage", 2);
		set("nextLoadStep", 2);
		set("state", 10);
		// With state 10, currentStage 2 and nextLoadStep 2, the load starts from the menu, and
		// loadTo waits for play, state 3.
		loadTo(3);
		jump(8, 108);
		final Enemy tower = await("towerPool", 37);
		until("the tower's fall", () -> tower.dead);
		// A fallen tower stays active as a wreck showing sprite sequence 4 instead of leaving the
		// pool, and its kill scores.
		assertTrue("a wreck", tower.active);
		assertEquals(4, tower.getSprite().getSequence());
		assertTrue(p().score > 0);
		jump(16, 228);
		Enemy fire = await("firePlanePool", 38);
		int y = fire.y;
		frames(1);
		assertTrue(fire.y > y);
	}

	@Test
	public void b_midBossHoldsItsLoopAndItsFallResumesTheStage() throws Exception {
		jump(53, 989);
		Enemy boss = await("midBossPool", 41);
		assertTrue(getBool("midBossActive"));
		frames(1);
		assertTrue("its health bar", getInt("barWidth") > 0);
		jump(67, 1052);
		// While the mid boss lives, the schedule loops: after the jump to 67, spawnIndex comes
		// back to 55 with spawnTime at most 1041.
		until("the loop back", () -> getInt("spawnIndex") == 55);
		assertTrue(getInt("spawnTime") <= 1041);
		shootDown(boss);
		until("its defeat", () -> !getBool("midBossActive"));
		// Its defeat moves the schedule past the loop, to index 68 with spawnTime in 1082 to 1088.
		assertEquals(68, getInt("spawnIndex"));
		assertTrue(getInt("spawnTime") >= 1082 && getInt("spawnTime") < 1089);
		Enemy attacker = await("attackPlanePool", 33);
		jump(53, 989);
		Enemy again = await("midBossPool", 41);
		press(LEFT_SOFT);
		until("the pause menu", () -> getInt("menuOffset") == 79);
		set("menuSelection", 1);
		press(SELECT);
		waitForState(3, 5000);
		// A restart from the pause menu, item 1 once the panel rests at offset 79, frees both the
		// second mid boss and the attack plane.
		assertFalse("a restart frees the mid boss", again.active);
		assertFalse("and the attack planes", attacker.active);
	}

	@Test
	public void c_finalBossRaysHurtAndItsFallClearsStageTwo() throws Exception {
		jump(139, 2359);
		final Enemy boss = await("finalBossPool", 42);
		assertTrue(getBool("finalBossActive"));
		set(boss, "phaseCount", 119); // its rays come after 120 frames of missiles
		until("rays", () -> boss.hasRays());
		((ObjectPool) get("enemyBulletPool")).reset();
		set("hitRecovery", false);
		// Clearing enemy bullets and hit recovery first means any drop in hp below comes from a
		// ray.
		p().hp = 8;
		until("a ray's hit", () -> {
			p().x = boss.x;
			p().y = boss.y + 4;
			return p().hp < 8;
		});
		// One ray hit costs 4 hp: 8 falls to 4.
		assertEquals(8 - 4, p().hp);
		shootDown(boss);
		until("its defeat", () -> getBool("bossDefeated"));
		set("killCount", 50000); // an accuracy of 5000000% tops the total
		set("spawnedCount", 1);
		set("clearTimer", 175);
		waitForState(4, 3000);
		frames(1);
		// Accuracy is 50000 kills over 1 spawned, or 5000000; times 100 and doubled, that gives
		// 1000000000. livesScore with 4 hp is (4 + 1) × 200 × 2 = 2000.
		assertEquals(5000000 * 100 * 2, getInt("accuracyScore"));
		assertEquals((p().hp + 1) * 200 * 2, getInt("livesScore"));
		// A bonus that size pushes the total past the cap, so the score stops at 9999999.
		assertEquals("capped", 9999999, p().score);
		press(LEFT_SOFT);
		// LEFT_SOFT leaves the clear screen and loads stage 3, which the remaining tests play.
		loadTo(3);
		assertEquals(3, getInt("currentStage"));
	}

	@Test
	public void d_batPlanesAndTheImmunePhaseOf46() throws Exception {
		p().x = 8;
		await("batPlanePool", 52);
		final Enemy e = await("smallEnemyPool", 46);
		set(e, "phaseCount", 29); // immune for the next 30 frames
		until("its immune phase", () -> e.phase > 0);
		until("a hit", () -> under(e) && e.hasFire());
		// The 46 keeps all 10 hp although the shots reached it during its immune phase.
		assertEquals("no damage", 10, e.hp);
		set(e, "phaseCount", 59);
		until("its fall", () -> under(e) && e.dead);
	}

	/** Puts the plane where its shots hit the enemy and not the plane. */
	static boolean under(Enemy e) {
		p().x = e.x + 5;
		p().y = e.y + 60;
		// It always returns true, so a wait condition can call it to re-aim on each poll before
		// testing the enemy.
		return true;
	}

	@Test
	public void e_linked47And48BeamHurtsAndStopsWithOne() throws Exception {
		((ObjectPool) get("smallEnemyPool")).reset();
		jump(14, 205);
		final Enemy a = await("smallEnemyPool", 47);
		final Enemy b = await("smallEnemyPool", 48);
		Object[] items = ((ObjectPool) get("smallEnemyPool")).getItems();
		// Each of the pair holds the other's index in the pool's item array.
		assertSame(b, items[a.getGroupIndex()]);
		assertSame(a, items[b.getGroupIndex()]);
		((ObjectPool) get("enemyBulletPool")).reset();
		set("hitRecovery", false);
		p().hp = 8;
		until("the beam's hit", () -> {
			p().x = 104;
			p().y = a.y;
			return p().hp < 8;
		});
		// The beam costs 3 hp: 8 falls to 5.
		assertEquals(8 - 3, p().hp);
		a.hp = 1;
		until("the 47's fall", () -> {
			p().x = a.x + 5;
			p().y = a.y + 40;
			return a.dead;
		});
		// Once the 47 is dead, the 48 stops targeting, so the beam ends with one of the pair gone.
		assertFalse(b.isTargeting());
	}

	@Test
	public void f_midBoss49HoldsItsLoopAndItsFallResumesTheStage() throws Exception {
		jump(84, 1109);
		Enemy boss = await("midBossPool", 49);
		assertTrue(getBool("midBossActive"));
		jump(102, 1255);
		until("the loop back", () -> getInt("spawnIndex") == 86);
		assertTrue(getInt("spawnTime") <= 1160);
		shootDown(boss);
		until("its defeat", () -> !getBool("midBossActive"));
		// As with the first mid boss, the schedule loops back to 86 until the fall, then resumes
		// at 102.
		assertEquals(102, getInt("spawnIndex"));
		assertTrue(getInt("spawnTime") >= 1200 && getInt("spawnTime") < 1262);
	}

	@Test
	public void g_boss55GivesWayTo50WhoseFallEndsTheGame() throws Exception {
		jump(166, 1949);
		final Enemy boss = await("finalBossPool", 55);
		until("it comes in", () -> boss.y > 0);
		jump(172, 2199);
		// The same Enemy object turns from type 55 into 50 while the final boss stays active.
		until("the last form", () -> boss.type == 50);
		assertTrue(getBool("finalBossActive"));
		shootDown(boss);
		until("its defeat", () -> getBool("bossDefeated"));
		set("clearTimer", 175);
		waitForState(4, 3000);
		frames(1);
		assertEquals("the score recorded", p().score, ((int[]) get("highScores"))[0]);
		press(LEFT_SOFT);
		// LEFT_SOFT on the last clear screen leads to the ending, state 18, where storyScroll
		// grows each frame; another LEFT_SOFT loads the main menu.
		assertEquals("the ending", 18, getInt("state"));
		int scroll = getInt("storyScroll");
		frames(2);
		assertTrue(getInt("storyScroll") > scroll);
		press(LEFT_SOFT);
		loadTo(2);
	}
}
