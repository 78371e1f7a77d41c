/*
 * Boots the game from its sound prompt, through loading, to the main menu, then calls startApp
 * again as a host resume would and runs three more frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends GameHarness {

	@Test
	public void startsThroughLoadingAndTitleToTheMainMenu() throws Exception {
		startGame();
		assertEquals("sound prompt", 16, getInt("state"));
		press(LEFT_SOFT);
		// Accepting the prompt sets index 1 of soundSettings to 1.
		assertEquals("sound on", 1, ((byte[]) get("soundSettings"))[1]);
		waitForState(10, 2000);
		assertNotNull("the loading animation", get("loadingAnim"));
		waitForState(11, 20000);
		assertNotNull(PlayerPlane.getInstance().getSprite());
		frames(30);
		press(SELECT);
		waitForState(2, 3000);
		Midlet.instance.startApp(); // the host resumes the MIDlet, as after its window is restored
		frames(3);
	}
}
