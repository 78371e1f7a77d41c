/**
 * Switches and table sizes the canvas reads.
 */
public final class GameConfig {
	// Key 1 (or r) switches it: a fatal hit then leaves the plane at 1 hp.
	public static boolean cheatMode = false;

	// TIME_SHOW.dat: all entries, end of stage 1, end of stage 2.
	public static final int[] timeShowBounds = { 458, 122, 272 };

	// Rows of Move4.dat, Move5.dat and Move6.dat.
	public static final short[] moveRowCounts = { 122, 150, 186 };

	// Per stage: the dialog's line count, then the speaker animation of each line. No stage has a
	// dialog in this version.
	public static final int[][] dialogAnimations = { { 0, 0 }, { 0, 0 }, { 0, 0 } };
}
