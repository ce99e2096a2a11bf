/*
 * Screen that paints its whole area in the single colour held in color.
 */
package sudoku.ui;

import javax.microedition.lcdui.Graphics;

public final class ColorScreen extends Screen {
	public int color = 0xff000000;
	
	public final void paint(Graphics g)
	{
		fillBackground(g, color);
	}
}
