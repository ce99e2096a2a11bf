package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API, which MicroEmulator lacks: fills a polygon with an ARGB colour,
 * blended over what is drawn, one scan line at a time through Graphics.drawRGB.
 */
public final class DirectGraphics {
	private final Graphics g;
	
	/**
	 * Nokia's DirectGraphics is an interface; here it is a class made only through DirectUtils.
	 */
	DirectGraphics(Graphics g)
	{
		this.g = g;
	}
	
	public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb)
	{
		int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
		for (int i = 0; i < n; i++)
		{
			top = Math.min(top, ys[yOff + i]);
			bottom = Math.max(bottom, ys[yOff + i]);
		}
		for (int y = top; y < bottom; y++)
		{
			// crossings of the scan line's centre with the edges, filled pairwise (even-odd)
			int[] cross = new int[n];
			int count = 0;
			for (int i = 0; i < n; i++)
			{
				int x1 = xs[xOff + i], y1 = ys[yOff + i];
				int x2 = xs[xOff + (i + 1) % n], y2 = ys[yOff + (i + 1) % n];
				if ((y1 <= y) != (y2 <= y)) cross[count++] = x1 + (int) ((long) (x2 - x1) * (2 * (y - y1) + 1) / (2 * (y2 - y1)));
			}
			java.util.Arrays.sort(cross, 0, count);
			if (y < g.getClipY() || y >= g.getClipY() + g.getClipHeight()) continue;
			for (int i = 0; i + 1 < count; i += 2)
			{
				// drawRGB is kept within the clip, as the host does not clip it
				int left = Math.max(cross[i], g.getClipX());
				int width = Math.min(cross[i + 1], g.getClipX() + g.getClipWidth()) - left;
				if (width <= 0) continue;
				int[] row = new int[width];
				java.util.Arrays.fill(row, argb);
				g.drawRGB(row, 0, width, left, y, width, 1, true);
			}
		}
	}
}
