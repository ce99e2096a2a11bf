package sudoku.ui;

/**
 * Queue of key events, filled on the canvas thread and drained by the screen's loop. In text
 * mode the digit keys type into text by multi-tap instead of queueing.
 */
public final class KeyInput {
	/**
	 * A second press of the same key within this time cycles the last letter.
	 */
	private static final int MULTITAP_DELAY = 1000;
	private String[] groups;
	/**
	 * A ring of 32 events; when it is full, new events are dropped.
	 */
	private char[] keys = new char[32];
	private int[] types = new int[32];
	private int first = 0, size = 0;
	public boolean hasEvents = false;
	public int eventType = 0;
	public StringBuffer text = new StringBuffer();
	private boolean textMode = false;
	private int lastKey = -1, tapIndex = 0, typedLength = 0;
	private long lastTapTime = 0;
	
	public KeyInput(String table)
	{
		// group k holds the letters of key 'k'
		TextSplitter splitter = new TextSplitter(table, '^');
		groups = new String[splitter.remaining];
		for (int i = 0; i < groups.length; i++) groups[i] = splitter.nextToken();
	}
	
	public final synchronized void keyPressed(int code)
	{
		if (isTextKey(code)) type(code - '0');
		else queue(code, 0);
	}
	
	public final synchronized void keyReleased(int code)
	{
		// A text key queues nothing on release, as its press queued nothing.
		if (!isTextKey(code)) queue(code, 1);
	}
	
	private boolean isTextKey(int code)
	{
		// Only digit keys with a letter group are typed.
		return textMode && code >= '0' && code - '0' < groups.length;
	}
	
	private void queue(int code, int type)
	{
		if (size == keys.length) return;
		// The slot after the newest event, wrapping round the ring.
		int i = (first + size) % keys.length;
		// A negative code goes through KeyTranslator; others are kept as the char itself.
		keys[i] = code >= 0 ? (char) code : KeyTranslator.translate(code);
		types[i] = type;
		size++;
		hasEvents = true;
	}
	
	/**
	 * Takes the oldest event and sets eventType: 0 pressed, 1 released.
	 */
	public final synchronized char nextKey()
	{
		// Callers check hasEvents first; the queue must not be empty.
		char key = keys[first];
		eventType = types[first];
		first = (first + 1) % keys.length;
		size--;
		hasEvents = size > 0;
		return key;
	}
	
	private void type(int key)
	{
		String group = groups[key];
		long now = System.currentTimeMillis();
		// Cycles only for the same key within the delay and with text unchanged since the last
		// tap. With group "abc", three taps give 'c' and a fourth gives 'a'.
		if (key == lastKey && now - lastTapTime < MULTITAP_DELAY && text.length() == typedLength)
		{
			tapIndex = (tapIndex + 1) % group.length();
			text.setCharAt(text.length() - 1, group.charAt(tapIndex));
		}
		else
		{
			tapIndex = 0;
			text.append(group.charAt(0));
		}
		lastKey = key;
		lastTapTime = now;
		typedLength = text.length();
	}
	
	/**
	 * On, empties text; off, ends the letter in progress.
	 */
	public final synchronized void setTextMode(boolean on)
	{
		textMode = on;
		// lastKey -1 makes the next tap start a new letter.
		lastKey = -1;
		if (on) text.setLength(0);
	}
}
