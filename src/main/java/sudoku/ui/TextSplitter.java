/*
 * Splits text at every sepChar into a Vector and hands the tokens out in order through an
 * Enumeration, with remaining counting those left. Empty tokens between or before separators are
 * kept, but a trailing empty one is dropped, so "a,,b," gives "a", "", "b".
 */
package sudoku.ui;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Simple splitter class for strings
 */
public final class TextSplitter
{
	public Enumeration enumerator;
	public Vector tokens;
	public int remaining = 0;
	
	public TextSplitter(String text, char sepChar)
	{
		split(text, sepChar);
	}
	
	private void split(String text, char sepChar)
	{
		tokens = new Vector();
		int start = 0, tokenIndex = text.indexOf(sepChar);
		while (tokenIndex >= 0)
		{
			tokens.addElement(text.substring(start, tokenIndex));
			start = tokenIndex + 1;
			tokenIndex = text.indexOf(sepChar, start);
		}
		if (!text.substring(start).equals("")) tokens.addElement(text.substring(start));
		remaining = tokens.size();
		enumerator = tokens.elements();
	}
	
	public final String nextToken()
	{
		// Decremented before fetching; calling past the end throws NoSuchElementException from the
		// enumeration.
		remaining--;
		return (String) enumerator.nextElement();
	}
}
