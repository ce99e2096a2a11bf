package sudoku.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text renderer. No glyph image ships, so it measures and draws with the device's own
 * font, in one colour.
 */
public final class BitmapFont {
	private Font font;
	public int color;
	public int ascent, descent, height;
	/**
	 * Gap between two lines of a text.
	 */
	public int spacing = 1;
	
	public BitmapFont(Font font, int color)
	{
		this.font = font;
		this.color = color;
		ascent = font.getBaselinePosition();
		// descent is the part below the baseline, so height is the font's full height.
		descent = font.getHeight() - ascent;
		height = ascent + descent;
	}
	
	public final int stringWidth(char[] chars)
	{
		return font.charsWidth(chars, 0, chars.length);
	}
	
	/**
	 * Breaks the text into lines no wider than width, at spaces and at '\n'. Each line is its
	 * start and end index; a word wider than width is cut.
	 */
	public final short[][] wrap(char[] chars, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		while (true)
		{
			int i = start, lastSpace = -1, lineWidth = 0, end, next;
			while (i < chars.length && chars[i] != '\n')
			{
				lineWidth += font.charWidth(chars[i]);
				// i > start keeps at least one char on a line, so a char wider than width cannot
				// stall the loop.
				if (lineWidth > width && i > start) break;
				if (chars[i] == ' ') lastSpace = i;
				i++;
			}
			if (i < chars.length && chars[i] != '\n')
			{
				if (chars[i] == ' ') lastSpace = i;
				// A space at the line's start does not count, so a line that opens with a space is
				// cut at i.
				end = lastSpace > start ? lastSpace : i;
				// A break at a space skips that space; a cut word goes on at i.
				next = lastSpace > start ? lastSpace + 1 : i;
			}
			else
			{
				end = i;
				// next skips the '\n'. At the text's end next is length + 1, which ends the loop,
				// so empty text gives one line (0, 0).
				next = i + 1;
			}
			// Indexes are kept as shorts, so a text must stay within 32767 chars.
			lines.addElement(new short[] {(short) start, (short) end});
			if (next > chars.length) break;
			start = next;
		}
		short[][] result = new short[lines.size()][];
		lines.copyInto(result);
		return result;
	}
	
	/**
	 * Draws s with a one-pixel white edge, so it also reads on a dark panel (the loading label).
	 */
	public final void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		g.setFont(font);
		g.setColor(0xffffff);
		// The four passes are offset one pixel left, right, up and down.
		for (int i = 0; i < 4; i++) g.drawString(s, x + (i == 0 ? -1 : i == 1 ? 1 : 0), y + (i == 2 ? -1 : i == 3 ? 1 : 0), anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
	
	public final void drawChar(Graphics g, char c, int x, int y)
	{
		g.setFont(font);
		g.setColor(color);
		g.drawChar(c, x, y, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Draws lineCount lines from firstLine, each aligned by anchor within x..x+width, with the
	 * clip set to that area.
	 */
	public final void drawText(Graphics g, char[] chars, short[][] lines, int x, int y, int width, int anchor, int firstLine, int lineCount)
	{
		int last = Math.min(lines.length, firstLine + lineCount);
		// The clip is as tall as lineCount lines even when fewer remain, and it stays set after
		// the call.
		g.setClip(x, y, width, lineCount * (height + spacing));
		g.setFont(font);
		g.setColor(color);
		int align = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
		int lineX = align == Graphics.HCENTER ? x + (width >> 1) : align == Graphics.RIGHT ? x + width : x;
		for (int i = Math.max(firstLine, 0); i < last; i++)
		{
			// An anchor with no horizontal bit is drawn as LEFT.
			g.drawChars(chars, lines[i][0], lines[i][1] - lines[i][0], lineX, y, (align == 0 ? Graphics.LEFT : align) | Graphics.TOP);
			y += height + spacing;
		}
	}
}
