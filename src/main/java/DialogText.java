/**
 * The stage dialogs' lines and speakers, by stage. Dialog mode is never switched on in this
 * version, so they hold no text.
 */
public final class DialogText {
	public static final String[][] lines = new String[3][0];

	public static final String[][] speakers = new String[3][0];
}
