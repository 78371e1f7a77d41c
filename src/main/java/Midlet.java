import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Midlet extends MIDlet {

	static Midlet instance;

	private boolean started = false;

	public Midlet() {
		instance = this;
	}

	protected final void startApp() {
		GameCanvas canvas = GameCanvas.getInstance();
		// Set current once: the host answers setCurrent of the shown canvas on a resume with a
		// showNotify and then a hideNotify, which would leave the game paused.
		if (!started) {
			started = true;
			Display.getDisplay(this).setCurrent(canvas);
			new StartThread(canvas).start();
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	// Opens the vendor page, then leaves.
	static void quit() {
		new PlatformRequestThread(instance).start();
	}

	static void shutdown() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
