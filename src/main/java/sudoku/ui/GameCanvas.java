/*
 * Full-screen canvas that forwards painting, show and hide, and key press and release events to
 * whichever Screen is stored in current, and drops key repeats and pointer events. Every forwarded
 * call dereferences current, so it must be set before any event arrives.
 */
package sudoku.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	public Screen current;
	
	public GameCanvas()
	{
		super.setFullScreenMode(true);
	}
	
	public final void paint(Graphics g)
	{
		current.paint(g);
	}
	
	public final void hideNotify()
	{
		current.onHide();
	}
	
	public final void keyPressed(int keyCode)
	{
		current.onKeyPressed(keyCode);
	}
	
	public final void keyRepeated(int keyCode)
	{
		// no need for this
	}
	
	public final void keyReleased(int keyCode)
	{
		current.onKeyReleased(keyCode);
	}
	
	public final void pointerPressed(int x, int y)
	{
	}
	
	public final void pointerDragged(int x, int y)
	{
	}
	
	public final void pointerReleased(int x, int y)
	{
	}
	
	public final void showNotify()
	{
		current.onShow();
	}
}
