/*
 * Modal text box drawn on the shared display. show saves the screen that was current and builds a
 * MessageBox whose text, layout and mode go into static fields. It installs the box and blocks in
 * runLoop, polling keyTable every 10 ms until a closing key, then restores the parent and returns
 * the static result. showAndJoin uses NO_BUTTONS and waits for a thread instead of keys. Because
 * the layout is static, each new box overwrites the layout of any earlier one.
 */
package sudoku.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox extends Screen {
	public static final int NORMAL = 0;
	public static final int CONFIRM_BUTTONS = 1;
	public static final int NO_BUTTONS = 2;
	public static KeyInput keyTable = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9");
	public static MessageBox current;
	public static String text = "";
	public static BitmapFont font;
	public static int mode = NORMAL;
	/**
	 * Wrapped line data from font.wrap; its length is the number of wrapped lines, which sizes the
	 * box and bounds scrolling.
	 */
	public static short[][] lines;
	public static int boxWidth = 0;
	public static int boxHeight = 0;
	public static int boxY = 0;
	public Image icon;
	public boolean scrollable = false;
	public int selectedLine = 0;
	public int visibleLines = 0;
	public int trackHeight = 0;
	/**
	 * Pixels the scrollbar thumb moves per scrolled line, and also the thumb's height.
	 */
	public int thumbStep = 0;
	public static int background = 0xc0c0c0;
	private boolean running = true;
	public static final int USER_ACCEPTED = 1, USER_CANCELLED = 0;
	/**
	 * Static, and set only by handleKeys in CONFIRM_BUTTONS mode; other modes leave it at whatever
	 * an earlier box set.
	 */
	public static int result = USER_CANCELLED;

	
	private MessageBox(String msg, BitmapFont f, int msgMode)
	{
		text = Utils.replace(msg, "¬", "\n");
		font = f;
		boxWidth = 220;
		// Text width is the box width less 15 px of margin, so 220 gives 205.
		lines = font.wrap(text.toCharArray(), boxWidth - 10 - 5);
		// One extra line of height is reserved: 10 wrapped lines at a 16 px line height give 176
		// px.
		boxHeight = (lines.length + 1) * (font.ascent + font.descent);
		if (boxHeight > 240)
		{
			// calculate the length of thumb
			// applicable for this message box
			boxHeight = 240;
			// Over 240 px the box is capped and the text is rewrapped 4 px narrower to leave a
			// scrollbar column, and the box widens to 229.
			lines = font.wrap(text.toCharArray(), boxWidth - 10 - 9);
			// One line height is held back, so with a 16 px line height (240 - 16) / 16 gives 14
			// visible lines.
			visibleLines = (boxHeight - font.ascent - font.descent) / (font.ascent + font.descent);
			scrollable = true;
			boxWidth += 9;
			trackHeight = boxHeight - 30;
			// The thumb steps evenly across the scroll positions: 30 lines with 14 visible give 17
			// positions, and 210 / 17 gives 12 px per step.
			thumbStep = trackHeight / (lines.length - visibleLines + 1);
			boxY = ((320 - boxHeight) >> 1) + font.ascent;
		} else
		{
			// Centres the box in the 320 px screen height, with text starting half an ascent below
			// the box top.
			boxY = ((320 - boxHeight) >> 1) + (font.ascent >> 1);
		}
		
		// NO_BUTTONS overrides either choice with a full-ascent offset.
		if (msgMode == NO_BUTTONS) boxY = ((320 - boxHeight) >> 1) + font.ascent;
		// Any mode outside 0 to 2 is treated as NORMAL.
		mode = (msgMode > 2 || msgMode < 0) ? NORMAL : msgMode;
	}
	
	public final void paint(Graphics g)
	{
		paintBox(g);
		// Boxes without buttons draw no icons even if one is set.
		if (mode != NO_BUTTONS) paintIcons(g);
	}

	/**
	 * The icon image holds two buttons side by side. The first clip shows only its left half at
	 * the bottom-left corner, and in CONFIRM_BUTTONS mode the image is drawn a full width left of
	 * a right-corner clip, so only its right half appears there.
	 */
	private void paintIcons(Graphics g)
	{
		if (icon != null) {
			g.setClip(4 + ((240 - boxWidth) >> 1), (320 - boxHeight >> 1) + boxHeight - 4, icon.getWidth() >> 1, icon.getHeight());
			g.drawImage(icon, 4 + (240 - boxWidth >> 1), (320 - boxHeight >> 1) + boxHeight - 4, Graphics.LEFT | Graphics.TOP);
			if (mode == CONFIRM_BUTTONS)
			{
				g.setClip((240 - boxWidth >> 1) + boxWidth - (icon.getWidth() >> 1) - 4, (320 - boxHeight >> 1) + boxHeight - 4, icon.getWidth() >> 1, icon.getHeight());
				g.drawImage(icon, (240 - boxWidth >> 1) + boxWidth - icon.getWidth() - 4, (320 - boxHeight >> 1) + boxHeight - 4, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	private void paintBox(Graphics g)
	{
		// With an icon the box grows by the icon height plus 5 px and is recentred, leaving room
		// for the icons below the text.
		if (icon == null)
			Utils.drawBox(g, 240 - boxWidth >> 1, 320 - boxHeight >> 1, boxWidth, boxHeight, background, 2);
		else
			Utils.drawBox(g, 240 - boxWidth >> 1, 320 - (boxHeight + icon.getHeight() + 5) >> 1, boxWidth, boxHeight + icon.getHeight() + 5, background, 2);
		if (scrollable)
		{
			// Draws only visibleLines lines starting at selectedLine, shifted left to leave the
			// scrollbar column.
			font.drawText(g, text.toCharArray(), lines, ((240 - boxWidth) - 9) >> 1, boxY, boxWidth, Graphics.HCENTER | Graphics.TOP, selectedLine, visibleLines);
			g.setClip(0, 0, 240, 320);
			// draw the scrollbar
			g.setColor(Utils.shade(background, 50));
			// The track starts 5 px below boxY in a 5 px column 9 px in from the box's right edge.
			g.fillRect(((240 + boxWidth) >> 1) - 9, boxY + 5, 5, trackHeight);
			g.setClip(((240 + boxWidth) >> 1) - 9, boxY + 5, 5, trackHeight - 1);
			g.setColor(Utils.shade(background, -50));
			// The thumb top moves thumbStep px per scrolled line, so in the earlier example
			// selectedLine 16 puts it 192 px down the track.
			g.fillRect(((240 + boxWidth) >> 1) - 9 + 1, boxY + 1 + 5 + selectedLine * thumbStep, 3, thumbStep);
			// draw the arrows
			g.setColor(selectedLine == 0 ? 0xc0c0c0 : 0x000000);
			// The up arrow is four rows narrowing from 7 px to 1 px upwards, greyed when the first
			// line is already shown.
			g.fillRect(((240 + boxWidth) >> 1) - 9 - 1, boxY + 1, 7, 1);
			g.fillRect(((240 + boxWidth) >> 1) - 9, boxY, 5, 1);
			g.fillRect(((240 + boxWidth) >> 1) - 9 + 1, boxY - 1, 3, 1);
			g.fillRect(((240 + boxWidth) >> 1) - 9 + 2, boxY - 2, 1, 1);
			
			// The down arrow mirrors it below the track and is greyed once the last line is
			// visible.
			g.setColor(selectedLine + visibleLines >= lines.length ? 0xc0c0c0 : 0x000000);
			g.fillRect(((240 + boxWidth) >> 1) - 9 - 1, boxY + trackHeight + 8, 7, 1);
			g.fillRect(((240 + boxWidth) >> 1) - 9, boxY + trackHeight + 9, 5, 1);
			g.fillRect(((240 + boxWidth) >> 1) - 9 + 1, boxY + trackHeight + 10, 3, 1);
			g.fillRect(((240 + boxWidth) >> 1) - 9 + 2, boxY + trackHeight + 11, 1, 1);
		} else
		{
			// Non-scrolling boxes draw every wrapped line from the first.
			font.drawText(g, text.toCharArray(), lines, 240 - boxWidth >> 1, boxY, boxWidth - 4, Graphics.HCENTER | Graphics.TOP, 0, lines.length);
		}
	}
	
	// open this messagebox as a modal window- static
	public static int show(String msg, BitmapFont f, int color, int mode, Image iconLeft, Image iconRight)
	{
		Screen parent;
		
		// Saves the screen shown before the box so it can be put back afterwards.
		parent = Screen.display.current;
		current = new MessageBox(msg, f, mode);
		// Set before the first repaint so the box paints in the caller's colour.
		background = color;
		
		{
			current.icon = iconLeft;
			Screen.setCurrent(current);
			current.repaint();
			// serviceRepaints makes the box appear before this thread blocks in runLoop.
			Screen.display.serviceRepaints();
			current.runLoop();
			
			// get the result
			int usersChoice = result;
			
			// back to the parent
			Screen.setCurrent(parent);
			// Dropping the static reference lets the box be collected.
			current = null;
			System.gc();
			return usersChoice;
		}
	}
	
	/**
	 * Shows a box with no buttons and no icon until thread t ends; handleKeys ignores input in
	 * this mode, so only the join ends it.
	 */
	public static void showAndJoin(String msg, BitmapFont f, int color, Thread t) throws Exception
	{
		Screen parent;
		
		parent = Screen.display.current;
		current = new MessageBox(msg, f, NO_BUTTONS);
		background = color;
		
		{
			current.icon = null;
			Screen.setCurrent(current);
			current.repaint();
			Screen.display.serviceRepaints();
			// wait until the thread has finished
			t.join();
			Screen.setCurrent(parent);
			current = null;
			System.gc();
		}
	}
	
	private void runLoop()
	{
		// Reset so the loop starts running; handleKeys clears it on a closing key.
		running = true;
		do
		{
			// handle user input...
			handleKeys();
			// delay for 10 ms
			// suspends the thread...
			// releasing cpu time
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException ex)
			{
				// ignore
			}
		}
		while (running);
	}
	
	public final void onKeyPressed(int key)
	{
		// Events are only queued here; handleKeys consumes them on the thread running runLoop.
		keyTable.keyPressed(key);
	}
	
	public final void onKeyReleased(int key)
	{
		keyTable.keyReleased(key);
	}
	
	private void handleKeys()
	{
		// check user input at this point
		if (mode != NO_BUTTONS)
		{
			// Drains every queued event on each poll, so several presses between polls are all
			// handled.
			while (keyTable.hasEvents)
			{
				char key = keyTable.nextKey();
				// Acts only when keyTable.eventType is 0.
				if (keyTable.eventType == 0)
				{
					switch (key)
					{
						case 6: // scroll down
							if (scrollable)
							{
								selectedLine++;
								// Clamps so the last page stays full: 30 lines with 14 visible
								// stop at selectedLine 16.
								if (selectedLine + visibleLines >= lines.length) selectedLine = lines.length - visibleLines;
								repaint();
							}
							break;
						case 5: // scroll up
							if (scrollable)
							{
								selectedLine--;
								if (selectedLine < 0) selectedLine = 0;
								repaint();
							}
							break;
						// Codes 0, 2 and 1 and the character '5' all close the box; '5' is the
						// character, not code 5, which scrolls up. In CONFIRM_BUTTONS mode 0, 2
						// and '5' record USER_ACCEPTED and 1 records 2.
						case 0:
						case 2:
							if (mode == CONFIRM_BUTTONS) result = USER_ACCEPTED;
							else if (mode == CONFIRM_BUTTONS) result = USER_CANCELLED;
							running = false;
							break;
						case 1:
							if (mode == CONFIRM_BUTTONS) result = 2;
							else if (mode == CONFIRM_BUTTONS) result = USER_CANCELLED;
							running = false;
							break;
						case '5':
							if (mode == CONFIRM_BUTTONS) result = USER_ACCEPTED;
							else if (mode == CONFIRM_BUTTONS) result = USER_CANCELLED;
							running = false;
							break;
							
					}
				}
			}
		}
	}
}
