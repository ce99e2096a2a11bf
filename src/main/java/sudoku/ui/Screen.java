/*
 * Base for every screen shown on one shared GameCanvas. The static block installs blankScreen as
 * the canvas's current screen before any event can be forwarded. setCurrent only swaps that
 * reference, and nothing is redrawn until repaint is called, which repaintEnabled can suppress.
 */
package sudoku.ui;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
	public static GameCanvas display = new GameCanvas();
	public static ColorScreen blankScreen = new ColorScreen();
	public boolean repaintEnabled = true;
	
	static
	{
		display.current = blankScreen;
	}
	
	public abstract void paint(Graphics g);
	
	public void onShow()
	{
		// do nothing
	}
	
	public void onHide()
	{
		// do nothing
	}
	
	public void onKeyPressed(int key)
	{
		// do nothing
	}
	
	public void onKeyReleased(int key)
	{
		// do nothing
	}
	
	public static void setCurrent(Screen screen)
	{
		display.current = screen;
	}
	
	public final void repaint()
	{
		if (repaintEnabled) display.repaint();
	}
	
	public static void fillBackground(Graphics g, int color)
	{
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}
}
