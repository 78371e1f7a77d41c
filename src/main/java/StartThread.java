/**
 * Starts the game off the MIDlet's thread: the canvas sets up its keys and its own loop.
 */
final class StartThread extends Thread {

	private final GameCanvas canvas;

	StartThread(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		canvas.initGame();
	}
}
