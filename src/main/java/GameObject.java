import javax.microedition.lcdui.Graphics;

/**
 * Base of the plane, the enemies, the bullets and the pickups: position, size, the counters the
 * canvas reads, and an optional animation whose frame events are the hitboxes.
 */
public class GameObject {
	public boolean active;
	public boolean dead;
	public boolean paused;
	public boolean exploding;
	public int x;
	public int y;
	public int width;
	public int height;
	public int dx;
	public int dy;
	public int hp;
	public int damage;
	public int score;
	public int powerLevel;
	public int frame;
	public int ticks;
	public int type;
	public int kind;
	public int phase;
	public int effectTimer;

	protected AnimatedSprite sprite;

	public final int getType() {
		return type;
	}

	public final void setResource(ResourceLoader data) {
		sprite = new AnimatedSprite(data, x, y);
	}

	public final AnimatedSprite getSprite() {
		return sprite;
	}

	public void paint(Graphics g) {
		sprite.setX(x);
		sprite.setY(y);
		sprite.paint(g);
	}

	public void spawnAt(int x, int y, int sequence, int loop) {
		this.x = x;
		this.y = y;
		sprite.setAnimation(sequence);
		sprite.setLoopFrame(loop);
	}

	public final int getHitboxCount() {
		return sprite.countEvents();
	}

	/**
	 * {x, y, width, height} of hitbox i relative to x, y, in an array the next call overwrites.
	 */
	public final int[] getHitbox(int i) {
		return sprite.findEvent(i);
	}
}
