package sudoku.ui;

/**
 * Maps a device key code to the character that the screens read.
 */
public abstract class CharMap {
	/**
	 * The screens see only the returned char, whatever the device code.
	 */
	public abstract char charForKey(int key);
}
