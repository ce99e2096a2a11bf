package sudoku.ui;

public final class TimeFormat {
	/**
	 * Gives "m:ss", or "h:mm:ss" with withHours. For example, 754 seconds give "12:34".
	 */
	public static String format(int seconds, boolean withHours)
	{
		StringBuffer sb = new StringBuffer();
		int minutes = seconds / 60;
		if (withHours)
		{
			sb.append(minutes / 60).append(':');
			minutes %= 60;
			if (minutes < 10) sb.append('0');
		}
		sb.append(minutes).append(':');
		// With hours, 3725 seconds give "1:02:05".
		if (seconds % 60 < 10) sb.append('0');
		return sb.append(seconds % 60).toString();
	}
}
