import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Starts the game as Midlet in MicroEmulator's headless mode, once per test JVM, and reads or
 * drives GameCanvas between its 70 ms frames.
 */
abstract class GameHarness {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static GameCanvas canvas;

	interface Condition {
		boolean holds() throws Exception;
	}

	static synchronized void startGame() throws Exception {
		if (canvas != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Thread host = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
						"--resizableDevice", "320", "240", "Midlet" });
			}
		};
		host.setDaemon(true);
		host.start();
		waitFor("the sound prompt", new Condition() {
			public boolean holds() throws Exception {
				return Midlet.instance != null && getInt("state") == 16;
			}
		}, 20000);
		canvas = GameCanvas.getInstance();
	}

	/** From the sound prompt (sound off) through loading and the title to the main menu. */
	static void startToMenu() throws Exception {
		startGame();
		press(RIGHT_SOFT);
		loadTo(11);
		waitFor("the title to wait for a key", new Condition() {
			public boolean holds() throws Exception {
				return getInt("introPhase") == 2;
			}
		}, 10000);
		press(SELECT);
		waitForState(2, 5000);
	}

	/** From the main menu: story, skipped, stage 1 loaded and its help card dismissed. */
	static void menuToStage() throws Exception {
		waitMenuIdle();
		set("menuSelection", Integer.valueOf(0));
		press(SELECT);
		waitForState(17, 3000);
		press(SELECT);
		loadTo(3);
		press(SELECT);
		waitFor("the help card to close", new Condition() {
			public boolean holds() throws Exception {
				return !getBool("helpVisible");
			}
		}, 3000);
	}

	static void waitMenuIdle() throws Exception {
		waitFor("the menu sprite to stop", new Condition() {
			public boolean holds() throws Exception {
				return !((AnimatedSprite) get("menuSprite")).isRunning();
			}
		}, 5000);
	}

	/**
	 * Waits for the load (state 10) to reach state. Loading acts only at loadCount 10, 20 .. 100
	 * and then waits 11 frames: the idle frames between are skipped, every step still runs.
	 */
	static void loadTo(int state) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (getInt("state") != state) {
			assertTrue("timed out loading state " + state, System.currentTimeMillis() < end);
			int count = getInt("loadCount");
			if (getInt("state") == 10) {
				if (getBool("loadingTransition")) {
					if (getInt("loadTimer") < 9) {
						set("loadTimer", Integer.valueOf(9));
					}
				} else if (count < 100 && count % 10 > 0 && count % 10 < 9) {
					set("loadCount", Integer.valueOf(count / 10 * 10 + 9));
				}
			}
			Thread.sleep(5);
		}
	}

	static void waitForState(final int state, long ms) throws Exception {
		waitFor("state " + state, new Condition() {
			public boolean holds() throws Exception {
				return getInt("state") == state;
			}
		}, ms);
	}

	static void waitFor(String what, Condition condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the game has run n more frames. */
	static void frames(int n) throws Exception {
		final int until = getInt("frameTicks") + n;
		waitFor(n + " frames", new Condition() {
			public boolean holds() throws Exception {
				return getInt("frameTicks") >= until;
			}
		}, n * 300L + 2000);
	}

	static void press(int key) throws Exception {
		hold(key);
		release(key);
	}

	static void hold(int key) throws Exception {
		canvas().keyPressed(key);
		frames(2);
	}

	static void release(int key) throws Exception {
		canvas().keyReleased(key);
		frames(2);
	}

	static GameCanvas canvas() {
		return GameCanvas.getInstance();
	}

	static Field field(Class type, String name) throws Exception {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	static Object get(String name) throws Exception {
		return get(canvas(), name);
	}

	static int getInt(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}

	static boolean getBool(String name) throws Exception {
		return ((Boolean) get(name)).booleanValue();
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	static void set(String name, Object value) throws Exception {
		set(canvas(), name, value);
	}

	/** Calls a GameCanvas method by name, with as many arguments as given. */
	static Object call(String name, Object... args) throws Exception {
		for (Method m : GameCanvas.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(canvas(), args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
