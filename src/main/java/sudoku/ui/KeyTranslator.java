package sudoku.ui;

// translates key codes to characters
public final class KeyTranslator {
	/**
	 * Replaceable mapping. translate passes every key code to it.
	 */
	public static CharMap mapper = new KeyCharMap();

	public static char translate(int key)
	{
		return mapper.charForKey(key);
	}
}
