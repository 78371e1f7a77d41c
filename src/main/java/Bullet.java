import javax.microedition.lcdui.Graphics;

/**
 * A player shot, an enemy bullet, or an enemy explosion (with the emyExplosion animation).
 */
public final class Bullet extends GameObject {
	private static final int PLAYER_SHOT_SPEED = 16;

	public int speedScale = 1;

	private boolean shown;

	/**
	 * A player shot of the given size leaving the plane's nose: kinds 0 to 2 fly straight up, 3
	 * to the left and 4 to the right.
	 */
	public final void fire(int width, int height, int damage, int kind) {
		PlayerPlane plane = PlayerPlane.getInstance();
		this.width = width;
		this.height = height;
		this.damage = damage;
		this.kind = kind;
		dead = false;
		x = plane.x - (width >> 1);
		y = plane.y - 14 - height;
		dy = -PLAYER_SHOT_SPEED;
		dx = kind == 3 ? -4 : kind == 4 ? 4 : 0;
	}

	/**
	 * Turns the bullet toward the offset dx, dy, three pixels a step before speedScale.
	 */
	public final void aimAt(int dx, int dy) {
		int ax = dx < 0 ? -dx : dx;
		int ay = dy < 0 ? -dy : dy;
		// Distance estimated as the larger side plus half the smaller.
		int length = ax > ay ? ax + (ay >> 1) : ay + (ax >> 1);
		if (length == 0) {
			this.dx = 0;
			this.dy = 3;
			return;
		}
		this.dx = dx * 3 / length;
		this.dy = dy * 3 / length;
	}

	/**
	 * For type 11, whose x and y are 8.8 fixed point.
	 */
	public final boolean isOffScreen() {
		int px = x >> 8;
		int py = y >> 8;
		return px < -8 || px > 216 || py < -8 || py > 216;
	}

	public final void spawnAt(int x, int y, int sequence, int loop) {
		super.spawnAt(x, y, sequence, loop);
		shown = true;
	}

	/**
	 * Draws the explosion and moves it on a frame.
	 */
	public final void paint(Graphics g) {
		if (shown) {
			super.paint(g);
			sprite.update();
		}
	}

	public final boolean isDone() {
		return !sprite.isRunning();
	}

	public final void setShown(boolean shown) {
		this.shown = shown;
	}
}
