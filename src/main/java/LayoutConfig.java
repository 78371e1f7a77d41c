/**
 * Screen positions and gameUi.png source rectangles ({x, y, width, height}) for the canvas.
 */
public final class LayoutConfig {
	// Clip corners of the menu panels, relative to the panel's slide offset and y 50.
	public static final int[] menuClip = { 19, -40 };
	public static final int[] scoreClip = { 23, -40 };
	public static final int[] pauseMenuClip = { 0, -30 };

	// Text positions of the help, about and high-score screens.
	public static final int[] helpTextPos = { 20, 35 };
	public static final int[] aboutTextPos = { 84, 40 };
	public static final int[] scorePos = { 50, 65 };

	// Pause menu rows and arrow, subtracted from the panel's offset.
	public static final int[] pauseFontPos = { -20, -20 };
	public static final int[] pauseArrowPos = { 0, -17 };

	public static final int[] dialogTextPos = { 8, 150 };
	public static final int[] speakerPos = { 104, 132 };

	// Boss effect sprites: the two x offsets from the boss's centre, and for the final boss's two
	// forms (group index 0 and 1) the x offsets and the y offset.
	public static final int[] midBossEffectX = { -30, 30 };
	public static final int[][] finalBossEffectX = { { -40, 40 }, { -50, 50 } };
	public static final int[] finalBossEffectY = { 30, 40 };

	// The HUD: black strips, then gameUi.png regions.
	public static final int[] hudFillTop = { 0, 0, 208, 18 };
	public static final int[] hudFillBottom = { 0, 188, 208, 20 };
	public static final int[] hudFrame = { 0, 0, 50, 12 };
	public static final int[] hpLabel = { 0, 12, 8, 8 };
	public static final int[] hpCellLow = { 8, 12, 4, 8 };
	public static final int[] hpCellHigh = { 12, 12, 4, 8 };
	public static final int[] scoreDigit = { 0, 20, 6, 8 };
	public static final int[] hudLine = { 0, 28, 40, 3 };
	public static final int[] hudLineEnd = { 40, 28, 7, 3 };
	public static final int[] bombLabel = { 60, 0, 10, 10 };
	public static final int[] bombDigit = { 0, 31, 6, 8 };
}
