package sudoku.ui;

import javax.microedition.lcdui.Graphics;

public final class Utils {
	/**
	 * The strings of the last loadTexts call.
	 */
	public static String[] texts;
	
	/**
	 * Reads a UTF-8 text from the resource packs, one string a line.
	 */
	public static void loadTexts(String key)
	{
		try
		{
			// On failure texts keeps the previous call's strings.
			TextSplitter splitter = new TextSplitter(new String(ResourceLoader.getInstance().getBytes(key), "UTF-8"), '\n');
			texts = new String[splitter.remaining];
			for (int i = 0; i < texts.length; i++) texts[i] = splitter.nextToken();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A filled box with a border of the given width, lighter at the top and left, darker at the
	 * bottom and right.
	 */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int color, int border)
	{
		g.setColor(color);
		g.fillRect(x, y, w, h);
		for (int i = 0; i < border; i++)
		{
			// Each ring is one pixel further in; a border wider than half the box overlaps itself.
			g.setColor(shade(color, 40));
			g.drawLine(x + i, y + i, x + w - 1 - i, y + i);
			g.drawLine(x + i, y + i, x + i, y + h - 1 - i);
			g.setColor(shade(color, -40));
			g.drawLine(x + i, y + h - 1 - i, x + w - 1 - i, y + h - 1 - i);
			g.drawLine(x + w - 1 - i, y + i, x + w - 1 - i, y + h - 1 - i);
		}
	}
	
	public static String replace(String s, String from, String to)
	{
		StringBuffer sb = new StringBuffer();
		int start = 0, found;
		// from must not be empty: indexOf would find it at start every time and the loop would not
		// end.
		while ((found = s.indexOf(from, start)) >= 0)
		{
			sb.append(s.substring(start, found)).append(to);
			start = found + from.length();
		}
		return sb.append(s.substring(start)).toString();
	}
	
	/**
	 * Adds amount to each of the colour's red, green and blue, kept within 0..255: a positive
	 * amount lightens, a negative one darkens.
	 */
	public static int shade(int color, int amount)
	{
		int result = 0;
		for (int shift = 0; shift <= 16; shift += 8)
		{
			int c = ((color >> shift) & 0xff) + amount;
			// Clamped per channel, and the top byte is dropped: shade(0xc6993e, 40) gives
			// 0xeec166.
			result |= (c < 0 ? 0 : c > 255 ? 255 : c) << shift;
		}
		return result;
	}
}
