/**
 * An animation placed on the screen: the offsets are its x, y, and it is never flipped.
 */
public class AnimatedSprite extends AnimationPlayer {
	private int x;
	private int y;
	private int speed;
	private int delay;
	private boolean running;

	public AnimatedSprite(ResourceLoader data, int x, int y) {
		super(data);
		this.x = x;
		this.y = y;
		setAnimation(0);
	}

	public final void setAnimation(int sequence) {
		setSequence(sequence);
	}

	/**
	 * The animation advances one tick every speed + 1 calls to update.
	 */
	public final void setSpeed(int speed) {
		this.speed = speed;
		delay = 0;
	}

	public final void update() {
		if (delay < speed) {
			delay++;
			return;
		}
		delay = 0;
		advance();
	}

	public final boolean isRunning() {
		return running;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	protected final void onSequenceStart() {
		running = true;
	}

	protected final void onSequenceEnd() {
		running = false;
	}

	protected final void moveBy(int dx, int dy) {
		x += dx;
		y += dy;
	}

	protected final int getOffsetX() {
		return x;
	}

	protected final int getOffsetY() {
		return y;
	}

	protected final byte getFlip() {
		return 0;
	}
}
