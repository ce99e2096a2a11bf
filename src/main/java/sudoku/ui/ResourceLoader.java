/*
 * Singleton index over packed resource files. The first getInstance scans /resource.1, /resource.2
 * and onwards until a file is missing. From each it reads a header of entries, each a UTF key
 * followed by an offset and a size as 16-bit chars, ended by an *EOF* key. Lookups go by key into
 * parallel arrays. Bytes come from cache when preload has filled it, otherwise from a freshly
 * opened stream at the entry's offset; release empties a cache slot.
 */
package sudoku.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Simple Resource Loader class- can handle multiple resource
 * files...
 */
public final class ResourceLoader {
	/**
	 * Capacity for entries across all files together.
	 */
	private static final int MAX_KEYS = 200;
	private static ResourceLoader instance;
	private int count;
	private int resourceCount = 0;
	/**
	 * Stored as char, so each offset and size is an unsigned 16-bit value up to 65535.
	 */
	private char[] offsets, sizes;
	private short[] fileIndexes;
	private byte[][] cache;
	public String[] keys;
	
	public static ResourceLoader getInstance()
	{
		if (instance == null)
		{
			instance = new ResourceLoader();
			// The index is loaded once, on the first request.
			instance.loadIndex();
		}
		return instance;
	}
	
	private void loadIndex()
	{
		count = 0;
		keys = new String[MAX_KEYS];
		fileIndexes = new short[MAX_KEYS];
		offsets = new char[MAX_KEYS];
		sizes = new char[MAX_KEYS];
		cache = new byte[MAX_KEYS][];
		for (short i = 1;; i++)
		{
			// File numbers must run without a gap, because the scan stops at the first missing
			// one.
			InputStream rsrcIn = getClass().getResourceAsStream("/resource." + i);
			if (rsrcIn == null)
			{
				// we don't have a file, that's the
				// end of search...
				break;
			}
			// got one ... read...
			resourceCount = i;
			DataInputStream dis = new DataInputStream(rsrcIn);
			// read till there are no more entries
			while (true)
			{
				if (!readEntry(i, dis)) break;
			}
			try
			{
				dis.close();
			}
			catch (IOException ioErr)
			{
				// ignore error
			}
		}
		
		// trim arrays
		{
			// Counts up to the first null key. The *EOF* key left in slot count by the last file
			// is not null, so c is count + 1 whenever a file was found, and 0 when none was.
			int c = 0;
			for (int i = 0; i < keys.length; i++)
			{
				if (keys[i] == null) break;
				c++;
			}
			short[] fIndexes = new short[c];
			char[] offsts = new char[c];
			char[] szs = new char[c];
			for (int i = 0; i < c; i++)
			{
				fIndexes[i] = fileIndexes[i];
				offsts[i] = offsets[i];
				szs[i] = sizes[i];
			}
			fileIndexes = fIndexes;
			offsets = offsts;
			sizes = szs;
		}
	}
	
	private boolean readEntry(short fileIndex, DataInputStream dis)
	{
		try {
			// read index entry
			fileIndexes[count] = fileIndex;
			keys[count] = dis.readUTF();
			// check end of file
			if (keys[count].equals("*EOF*")) return false;
			// read index elements
			offsets[count] = dis.readChar();
			sizes[count] = dis.readChar();
			count++;
			return true;
		}
		catch (IOException ioErr)
		{
			// Any read error ends this file's index as if *EOF* had been met.
			ioErr.printStackTrace();
			return false;
		}
	}
	
	public final Image loadImage(String key)
	{
		byte[] data = loadBytes(key);
		return Image.createImage(data, 0, data.length);
	}
	
	private byte[] loadBytes(String key)
	{
		int keyIndex = indexOf(key);
		// Unknown keys give null.
		if (keyIndex == -1) return null;
		return readData(keyIndex);
	}
	
	public final byte[] getBytes(String key)
	{
		return loadBytes(key);
	}
	
	public final void release(String key)
	{
		int kIndex = indexOf(key);
		if (kIndex == -1) return;
		// Only drops the cached copy; the entry stays indexed and can be read again from its file.
		cache[kIndex] = null;
	}
	
	/**
	 * Streams each file once, reading entries in index order one after another from the first
	 * one's offset, so it relies on each file's entries being stored back to back in that order.
	 * Every entry's bytes are read, but only those whose key is in wantedKeys are kept in cache.
	 */
	public final void preload(String[] wantedKeys)
	{
		// loads the data bytes for the specified keys...
		// locate each key
		int lastLocatedKeyIndex = 0;
		outerLoop : for (int resourceIndex = 1; resourceIndex <= resourceCount; resourceIndex++)
		{
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/resource." + resourceIndex));
			try {
				// skip to the last located key offset...
				dis.skip(offsets[lastLocatedKeyIndex]);
				// search the keys
				for (int keyIndex = lastLocatedKeyIndex; keyIndex < count; keyIndex++)
				{
					if (keys[keyIndex].equals("*EOF*")) break outerLoop;
					// An entry from a later file marks where the next file's pass starts.
					if(fileIndexes[keyIndex] > resourceIndex)
					{
						// don't read from this file
						lastLocatedKeyIndex = keyIndex;
						break;
					}
					// read this keys data
					byte[] data = new byte[sizes[keyIndex]];
					int read = dis.read(data);
					// read may return fewer bytes than asked, so it repeats until the entry is
					// complete.
					while (read < sizes[keyIndex])
					{
						// continue reading...
						read += dis.read(data, read, sizes[keyIndex] - read);
					}
					// found...
					if (containsKey(wantedKeys, keys[keyIndex])) cache[keyIndex] = data;
				}
			}
			catch (IOException ioerr)
			{
				// A read error abandons the remaining files.
				ioerr.printStackTrace();
				return;
			}
			finally
			{
				try
				{
					dis.close();
				}
				catch (IOException ioErr)
				{
					// ignore error
				}
			}
		}
	}
	
	private static boolean containsKey(String[] keys, String key)
	{
		for (int i = 0; i < keys.length; i++)
		{
			// Every element of keys must be non-null.
			if (keys[i].equals(key)) return true;
		}
		return false;
	}
	
	private int indexOf(String key)
	{
		for (int i = 0; i < count; i++)
		{
			if (keys[i] == null)
			{
				return -1;
			}
			else if (key.equals(keys[i]))
			{
				return i;
			}
		}
		return -1;
	}
	
	private byte[] readData(int keyIndex)
	{
		// A cached copy is returned as is; bytes read from the file are not cached, so uncached
		// keys are reread on each call.
		if (cache[keyIndex] != null) return cache[keyIndex];
		
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/resource." + fileIndexes[keyIndex]));
		byte[] data = new byte[sizes[keyIndex]];
		try
		{
			// Offsets count from the start of the file, since each read opens a new stream.
			dis.skip(offsets[keyIndex]);
			int read = dis.read(data);
			while (read < sizes[keyIndex])
			{
				read += dis.read(data, read, sizes[keyIndex] - read);
			}
			return data;
		}
		catch (IOException ioerr)
		{
			ioerr.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				dis.close();
			}
			catch (IOException ioErr)
			{
				// ignore error
			}
		}
	}
}
