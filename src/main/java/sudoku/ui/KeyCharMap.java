/*
 * Maps eight specific key codes to the char codes 0 to 6 and 9; every other key code falls through
 * to 8.
 */
package sudoku.ui;

public final class KeyCharMap extends CharMap {
	public final char charForKey(int key)
	{
		switch (key)
		{
			case -6 :
				return 0;
			
			case -2 :
				return 6;
			
			case -1 :
				return 5;
			
			case -7 :
				return 1;
			
			case -5 :
				return 2;
			
			case -4 :
				return 4;
			
			case -3 :
				return 3;
			
			case -8 :
				return 9;
		}
		return 8;
	}
}
