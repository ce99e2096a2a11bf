package sudoku.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading screen with an animated progress bar;
 * switches to the next screen passed to it when stopped.
 */
public final class LoadingScreen extends Screen implements Runnable {
	public int x = 0, y = 0;
	public int progress = 0;
	public int maxProgress = 10;
	public Thread thread;
	public int speed = 0;
	public String label = "";
	public Image image;
	public BitmapFont font;
	public volatile boolean running = true;
	public volatile boolean finished = false;
	public Screen nextScreen;
	
	public LoadingScreen(Screen next, int x, int y, String label, BitmapFont font)
	{
		// Becomes current and starts the animation thread at once. font is set after start, so
		// early frames may omit the label.
		this.nextScreen = next;
		this.x = x;
		this.y = y;
		this.speed = 4;
		this.label = label;
		Screen.setCurrent(this);
		thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
		this.font = font;
	}
	
	public final void paint(Graphics g)
	{
		if (image != null) {
			g.drawImage(image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		}
		g.setColor(0xff000000);
		// draw label
		if (label != null && font != null)
		{
			g.fillRoundRect((240 - font.stringWidth(label.toCharArray()) >> 1) - 5, y - font.ascent - 5, font.stringWidth(label.toCharArray()) + 10, font.ascent + 10, 8, 8);
			g.setClip(0, 0, 240, 320);
			font.drawString(g, label, 120, y - font.ascent - 2, Graphics.HCENTER | Graphics.TOP);
			g.setClip(0, 0, 240, 320);
		}
		
		g.setColor(0x000000);
		// The bar spans x to 240 - x, so x is the margin on both sides.
		g.drawRect(x - 1, y - 1, 240 - (x << 1) + 1, 5 + 1);
		g.setColor(0x000000);
		g.fillRect(x + 2, y + 2, 240 - (x << 1), 5);
		g.setColor(0xdbb793);
		g.fillRect(x, y, 240 - (x << 1), 5);
		g.setColor(0xae7439);
		g.fillRect(x, y, 5, 5);
		g.fillRect(x + 240 - (x << 1) - 5, y, 5, 5);
		g.setColor(0xcb955f);
		g.fillRect(x + 5, y, 4, 5);
		g.fillRect(x + 240 - (x << 1) - 5 - 4, y, 4, 5);
		g.setColor(0xd5a97d);
		g.fillRect(x + 5 + 4, y, 4 - 1, 5);
		g.fillRect(x + 240 - (x << 1) - (5 + 4) - (4 - 1), y, 4 - 1, 5);
		g.setColor(0x663300);
		// The moving block is clipped to the bar, so it can slide partly past either end.
		g.setClip(x, y, 240 - (x << 1), 5);
		if (running) g.fillRect(x + 1 + progress, y + 1, maxProgress, 5 - 2);
		g.setClip(0, 0, 240, 320);
	}
	
	public final void run()
	{
		// start progress bar animation loop...
		while (running)
		{
			progress += speed;
			// Bounces the block: it reverses once past the right end plus 5 px, and again once
			// more than 5 px left of the start. progress counts from the bar's start at x.
			if (progress > 240 - (x << 1) + (5)) speed = -4;
			if (progress + (5) < 0) speed = 4;
			repaint();
			Screen.display.serviceRepaints();
			try
			{
				Thread.sleep(20);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Set last, so stop() knows this thread will request no further repaints.
		finished = true;
	}
	
	/**
	 * call only when all loading stuff is done
	 */
	public final void stop()
	{
		// Blocks until the animation thread exits, then shows nextScreen. Called from that thread,
		// it would wait forever.
		try
		{
			// intiate the stop sequence
			running = false; // signal the stop sequence
			// wait for the animation thread to finish
			while (!finished)
			{
				try
				{
					Thread.sleep(5);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// stopped, now switch to the next screen
			Screen.display.serviceRepaints();
			Screen.setCurrent(nextScreen);
			// destroy images etc.: ready for GC`ing
			image = null;
			label = null;
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
