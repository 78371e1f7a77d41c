/*
 * Drives the menus of one running game through reflection, each test starting from the screen the
 * last one left. The tests go from the main menu, through a started stage, its pause menu and
 * back, to quitting the MIDlet. An item is picked by setting menuSelection once the menu sprite or
 * the pause panel has stopped, then pressing SELECT. Results are read from canvas fields and from
 * record store WDZJ. insert, loadStep10 and wrap each call one canvas method directly to check the
 * high score table, its storage and text wrapping.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Main menu, pause menu, high scores, cheat key and quitting; one game, run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

	@Test
	public void a_menuArrowsAndDigitsMoveAfterTheTurnAndWrap() throws Exception {
		startToMenu();
		waitMenuIdle();
		set("menuSelection", Integer.valueOf(0));
		press(UP);
		// Items run 0 to 5, so UP from 0 wraps round to 5.
		assertEquals("up from the first item wraps to the last", 5, getInt("menuSelection"));
		press(DOWN);
		// This press lands while the sprite still turns from the last move, so it is ignored; each
		// counted press needs waitMenuIdle before it.
		assertEquals("no move while the sprite still turns", 5, getInt("menuSelection"));
		waitMenuIdle();
		press(DOWN);
		assertEquals("down from the last wraps to the first", 0, getInt("menuSelection"));
		waitMenuIdle();
		// Digit keys move too: '8' steps down one item and '2' steps up one.
		press('8');
		assertEquals(1, getInt("menuSelection"));
		waitMenuIdle();
		press('2');
		assertEquals(0, getInt("menuSelection"));
	}

	@Test
	public void b_helpScoresAndAboutOpenAndRightSoftReturns() throws Exception {
		// Items 1, 2 and 4 open states 6, 8 and 7, and RIGHT_SOFT returns each to the menu, state
		// 2.
		int[] items = { 1, 2, 4 }, states = { 6, 8, 7 };
		for (int i = 0; i < items.length; i++) {
			pickMenu(items[i]);
			waitForState(states[i], 1000);
			press(RIGHT_SOFT);
			waitForState(2, 2000);
		}
	}

	@Test
	public void c_musicItemSwitchesSoundOffAndOn() throws Exception {
		byte before = ((byte[]) get("soundSettings"))[1];
		pickMenu(3);
		// The second sound byte flips between 0 and 1, and 1 - before is the other value.
		assertEquals(1 - before, ((byte[]) get("soundSettings"))[1]);
		assertEquals("stays in the menu", 2, getInt("state"));
		pickMenu(3);
		assertEquals(before, ((byte[]) get("soundSettings"))[1]);
	}

	@Test
	public void d_insertHighScoreKeepsDescendingOrder() throws Exception {
		assertArrayEquals("in the middle", new int[] { 900, 600, 500, 100, 0, 0, 0, 0 },
				insert(new int[] { 900, 500, 100, 0, 0, 0, 0, 0 }, 600));
		// An equal score goes after the one already there, so the 7 moves down a slot.
		assertArrayEquals("an equal score after the existing one", new int[] { 900, 500, 500, 7, 0, 0, 0, 0 },
				insert(new int[] { 900, 500, 7, 0, 0, 0, 0, 0 }, 500));
		assertArrayEquals("the last drops off", new int[] { 9, 8, 7, 6, 5, 4, 3, 2 },
				insert(new int[] { 8, 7, 6, 5, 4, 3, 2, 1 }, 9));
		assertArrayEquals("into the last slot", new int[] { 8, 7, 6, 5, 4, 3, 2, 2 },
				insert(new int[] { 8, 7, 6, 5, 4, 3, 2, 1 }, 2));
		// 2 replaces the last 1 because it goes after the existing 2, but an equal 1 would go past
		// the end of a full table and is not entered.
		assertArrayEquals("too low for a full table", new int[] { 8, 7, 6, 5, 4, 3, 2, 1 },
				insert(new int[] { 8, 7, 6, 5, 4, 3, 2, 1 }, 1));
	}

	@Test
	public void e_scoresRoundTripThroughRecordStoreWDZJ() throws Exception {
		int[] first = { 800, 700, 600, 500, 400, 300, 200, 100 }, second = { 5, 4, 3, 2, 1, 0, 0, 0 };
		set("highScores", first.clone());
		call("saveScores");
		// loadStep10 reads into a fresh array, so a match shows the table came from storage.
		assertArrayEquals(first, loadStep10(new int[8]));
		set("highScores", second.clone());
		call("saveScores");
		assertArrayEquals("a second save replaces record 1", second, loadStep10(new int[8]));
		assertArrayEquals("32 bytes, big-endian", second, storedScores());
		RecordStore.deleteRecordStore("WDZJ");
		// With the store deleted, load step 10 zeroes the table given, here a copy of the first
		// one.
		assertArrayEquals("an empty store zeroes the table", new int[8], loadStep10(first.clone()));
	}

	@Test
	public void f_wrapTextBreaksAtAmpersandWidthAndInsideSpacelessText() throws Exception {
		Font font = Font.getDefaultFont();
		// '&' forces a break and is dropped, while "cd ef" fits in 200 pixels.
		assertArrayEquals(new String[] { "ab", "cd ef" }, wrap(font, "ab&cd ef", 200));
		String words = "one two three four five six seven eight nine ten";
		String[] lines = wrap(font, words, font.stringWidth("three four") + 2);
		assertTrue(lines.length > 2);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], font.stringWidth(lines[i]) <= font.stringWidth("three four") + 2);
			joined.append(i == 0 ? "" : " ").append(lines[i]);
		}
		// Joining with single spaces gives back the input, so breaks fall only at spaces and each
		// one drops a single space.
		assertEquals(words, joined.toString());
		String spaceless = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
		// A text without spaces is still broken, so no line is wider than 60 pixels.
		lines = wrap(font, spaceless, 60);
		assertTrue(lines.length > 1);
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], font.stringWidth(lines[i]) <= 60);
		}
	}

	@Test
	public void g_pauseMenuSlidesInWrapsAndItsItemsAct() throws Exception {
		// Item 0 starts a game: SELECT skips the story, state 17, play loads, a second SELECT
		// closes the help card, and LEFT_SOFT opens the pause menu, state 13.
		pickMenu(0);
		waitForState(17, 3000);
		press(SELECT);
		loadTo(3);
		press(SELECT);
		press(LEFT_SOFT);
		assertEquals(13, getInt("state"));
		press(DOWN);
		// Keys are ignored until the sliding panel reaches menuOffset 79.
		assertEquals("no keys while the panel slides", 0, getInt("menuSelection"));
		waitPanel();
		press(UP);
		assertEquals(5, getInt("menuSelection"));
		press(DOWN);
		assertEquals(0, getInt("menuSelection"));
		press(SELECT);
		waitForState(3, 2000);
		// Pause items 2 and 4 open states 14 and 15, and RIGHT_SOFT returns to the pause menu.
		int[] items = { 2, 4 }, states = { 14, 15 };
		for (int i = 0; i < items.length; i++) {
			pickPause(items[i]);
			waitForState(states[i], 2000);
			press(RIGHT_SOFT);
			waitForState(13, 3000);
		}
		byte sound = ((byte[]) get("soundSettings"))[1];
		pickPause(3);
		assertEquals(1 - sound, ((byte[]) get("soundSettings"))[1]);
		assertEquals("sound keeps the menu open", 79, getInt("menuOffset"));
		canvas().hideNotify(); // sound on and no track loaded
		assertTrue("hidden: paused", getBool("paused"));
		canvas().showNotify();
		assertFalse("shown: running", getBool("paused"));
		// Picking sound again restores the setting, and then the schedule is moved far along so
		// the restart can be seen to rewind it.
		pickPause(3);
		set("spawnIndex", Integer.valueOf(40));
		set("spawnTime", Integer.valueOf(700));
		pickPause(1);
		waitForState(3, 2000);
		// Item 1 restarts the stage, bringing spawnIndex and spawnTime back near their start.
		assertTrue("the stage starts over", getInt("spawnIndex") < 3 && getInt("spawnTime") < 10);
	}

	@Test
	public void h_key1OrRSwitchesCheatModeWhichSurvivesAFatalHit() throws Exception {
		Object player = get("player");
		press('1');
		assertTrue(GameConfig.cheatMode);
		set(player, "hp", Integer.valueOf(-2));
		// In cheat mode, a hit at hp -2 leaves the plane at 1 hp and not exploding.
		call("onPlayerHit");
		assertEquals(1, ((Integer) get(player, "hp")).intValue());
		assertFalse((Boolean) get(player, "exploding"));
		// 'r' switches cheat mode off again, so later tests play a normal game.
		press('r');
		assertFalse(GameConfig.cheatMode);
	}

	@Test
	public void i_afterGameOverPauseMenuSkipsContinueAndWraps() throws Exception {
		Object player = get("player");
		set("highScores", new int[8]);
		set(player, "score", Integer.valueOf(4321));
		set(player, "hp", Integer.valueOf(-1));
		// With cheat mode off, a hit at hp -1 starts the explosion and stores the score in the
		// emptied table.
		call("onPlayerHit");
		assertTrue((Boolean) get(player, "exploding"));
		assertEquals("a lost game is recorded", 4321, storedScores()[0]);
		waitForState(13, 5000);
		// After game over the menu starts at item 1, leaving continue, item 0, out of the wrap.
		assertEquals(1, getInt("menuStartIndex"));
		assertEquals(1, getInt("menuSelection"));
		waitPanel();
		press(UP);
		assertEquals(5, getInt("menuSelection"));
		press(DOWN);
		// DOWN from 5 wraps to 1, not 0.
		assertEquals(1, getInt("menuSelection"));
		press(SELECT);
		waitForState(3, 2000);
		assertFalse(getBool("gameOver"));
	}

	@Test
	public void j_pauseBackToMenuRecordsTheScoreAndFreesTheStage() throws Exception {
		set("highScores", new int[] { 9000, 10, 0, 0, 0, 0, 0, 0 });
		set(get("player"), "score", Integer.valueOf(500));
		// Item 5 goes back to the menu through a load, state 10, and records the score first.
		pickPause(5);
		waitForState(10, 2000);
		// 500 falls between 9000 and 10, and one trailing 0 drops off the 8 slots.
		assertArrayEquals(new int[] { 9000, 500, 10, 0, 0, 0, 0, 0 }, storedScores());
		loadTo(2);
		assertEquals(0, getInt("menuSelection"));
	}

	@Test
	public void k_quitPromptGoesBackOnRightSoftAndLeavesOnLeftSoft() throws Exception {
		pickMenu(5);
		assertTrue(getBool("quitPrompt"));
		press(RIGHT_SOFT);
		assertFalse(getBool("quitPrompt"));
		pickMenu(5);
		int[] table = { 70, 60, 0, 0, 0, 0, 0, 0 };
		set("highScores", table);
		// The key goes straight to keyPressed because press waits for frames, and the frames stop
		// once the game loop ends.
		canvas().keyPressed(LEFT_SOFT);
		waitFor("exitRequested", new Condition() {
			public boolean holds() throws Exception {
				return getBool("exitRequested");
			}
		}, 1000);
		assertArrayEquals("saved on leaving", table, storedScores());
		waitFor("the MIDlet to be destroyed", new Condition() {
			public boolean holds() throws Exception {
				return ((Boolean) get(Midlet.instance, "destroyed")).booleanValue();
			}
		}, 3000);
		assertFalse("the game loop ends", getBool("running"));
	}

	private static void waitPanel() throws Exception {
		waitFor("the pause panel", new Condition() {
			public boolean holds() throws Exception {
				// The panel is at rest only when state 13 shows it at menuOffset 79.
				return getInt("state") == 13 && getInt("menuOffset") == 79;
			}
		}, 3000);
	}

	/** Opens the pause menu from play if needed and picks an item once the panel rests. */
	private static void pickPause(int item) throws Exception {
		// From play, LEFT_SOFT opens the pause menu first; an open pause menu is used as it is.
		if (getInt("state") == 3) {
			press(LEFT_SOFT);
		}
		waitPanel();
		set("menuSelection", Integer.valueOf(item));
		press(SELECT);
	}

	private static void pickMenu(int item) throws Exception {
		waitMenuIdle();
		set("menuSelection", Integer.valueOf(item));
		press(SELECT);
	}

	private static int[] insert(int[] table, int score) throws Exception {
		set("highScores", table);
		set(get("player"), "score", Integer.valueOf(score));
		// insertHighScore places the player's score into the table held in highScores.
		call("insertHighScore");
		return (int[]) get("highScores");
	}

	/** Runs load step 10 on the given table, keeping the loaded stage schedule. */
	private static int[] loadStep10(int[] table) throws Exception {
		short[][] timeShow = (short[][]) get("timeShow");
		// The row references in timeShow are kept before the load step and copied back afterwards,
		// so the stage's schedule survives the call.
		short[][] kept = (short[][]) timeShow.clone();
		int loadCount = getInt("loadCount");
		set("highScores", table);
		set("loadCount", Integer.valueOf(10));
		// loadInterface runs the step named by loadCount, and step 10 reads the stored high
		// scores; loadCount is put back right after.
		call("loadInterface");
		set("loadCount", Integer.valueOf(loadCount));
		System.arraycopy(kept, 0, timeShow, 0, kept.length);
		return (int[]) get("highScores");
	}

	private static int[] storedScores() throws Exception {
		RecordStore store = RecordStore.openRecordStore("WDZJ", false);
		// Exactly one record is expected, because a save replaces record 1.
		assertEquals(1, store.getNumRecords());
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		// The 32 bytes are read as 8 big-endian ints, in table order.
		assertEquals(32, data.length);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int[] scores = new int[8];
		for (int i = 0; i < 8; i++) {
			scores[i] = in.readInt();
		}
		return scores;
	}

	private static String[] wrap(Font font, String text, int width) throws Exception {
		// call finds wrapText by name and its three arguments, so the width is passed boxed.
		return (String[]) call("wrapText", font, text, Integer.valueOf(width));
	}
}
