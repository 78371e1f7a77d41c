import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The plane's charged laser. Holding 5 or the centre key charges it; letting go before the gauge
 * is full cancels, letting go when full fires a beam of 15 by 14 segments above the plane until
 * its time runs out or the key is let go again. Then it cools for a while.
 */
public final class LaserGun {
	static final int FULL_CHARGE = 17;
	private static final int TOP_LEVEL = 12;
	private static final int BEAM_TIME = 40;
	private static final int COOL_TIME = 30;

	private static LaserGun instance = null;

	private Image beamImage;
	private final Bullet bullet = new Bullet();
	private boolean engaged;
	private boolean on;
	private boolean active;
	private boolean locked;
	private int phase;
	private int charge;
	private int maxLevel;
	private int beamTimer;
	private int coolTimer;
	private int posX;
	private int posY;

	public static LaserGun getInstance() {
		if (instance == null) {
			instance = new LaserGun();
		}
		return instance;
	}

	public final void init() {
		beamImage = ImageLoader.loadImage("/laser.png");
	}

	public final void reset() {
		stop();
		phase = 0;
		locked = false;
	}

	/**
	 * Ends the beam or the charge at once, with no cooling.
	 */
	public final void stop() {
		engaged = false;
		on = false;
		active = false;
		charge = 0;
		maxLevel = 0;
		coolTimer = 0;
		bullet.type = 0;
	}

	public final void startCharging() {
		engaged = true;
		charge = 0;
		bullet.type = 0;
	}

	public final void setOn(boolean on) {
		this.on = on;
	}

	/**
	 * Ends the beam and starts the cooling.
	 */
	public final void deactivate() {
		stop();
		coolTimer = COOL_TIME;
	}

	public final void update() {
		if (coolTimer > 0) {
			coolTimer--;
			return;
		}
		if (active) {
			if (maxLevel < TOP_LEVEL) {
				maxLevel++;
			}
			if (--beamTimer <= 0) {
				deactivate();
			}
			return;
		}
		if (!engaged) {
			return;
		}
		if (!on) {
			// Let go before the gauge was full.
			stop();
			return;
		}
		if (charge < FULL_CHARGE) {
			if (++charge == FULL_CHARGE) {
				bullet.type = 1;
			}
			return;
		}
		GameCanvas keys = GameCanvas.getInstance();
		if (!keys.isKeyHeld(2048) && !keys.isKeyHeld(4)) {
			active = true;
			locked = true;
			maxLevel = 0;
			beamTimer = BEAM_TIME;
		}
	}

	public final void paint(Graphics g) {
		if (!active) {
			return;
		}
		for (int level = 0; level <= maxLevel; level++) {
			g.drawImage(beamImage, posX, posY + 10 - level * 14, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final boolean isFiring() {
		return active;
	}

	public final boolean isEngaged() {
		return engaged;
	}

	public final boolean isCooling() {
		return coolTimer > 0;
	}

	public final boolean isReady() {
		return charge == FULL_CHARGE;
	}

	public final int getCharge() {
		return charge;
	}

	/**
	 * Its type is 1 once the gauge is full.
	 */
	public final Bullet getBullet() {
		return bullet;
	}

	public final int getMaxLevel() {
		return maxLevel;
	}

	/**
	 * The beam's length in pixels.
	 */
	public final int getLength() {
		return (maxLevel + 1) * 14;
	}

	public final void setPhase(int phase) {
		this.phase = phase;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final void setPosX(int x) {
		posX = x;
	}

	public final void setPosY(int y) {
		posY = y;
	}
}
