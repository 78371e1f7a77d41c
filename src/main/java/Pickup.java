/**
 * A power, heal or bomb item dropped by an enemy. It drifts about the play area and is gone after
 * its seventh bounce.
 */
public final class Pickup extends GameObject {

	public Pickup() {
		width = 18;
		height = 18;
	}

	/**
	 * 1 power, 2 heal, 3 to 5 bomb.
	 */
	public final int getKind() {
		return kind;
	}

	/**
	 * Turns back at the play area's edges, counting each bounce in ticks.
	 */
	public final void update() {
		if (x + dx < 0 || x + dx > 208) {
			dx = -dx;
			ticks++;
		}
		if (y + dy < 0 || y + dy > 208) {
			dy = -dy;
			ticks++;
		}
	}
}
