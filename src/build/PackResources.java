import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Build step: packs the files of a folder, by name, into resource.1, resource.2, ... as
 * ResourceLoader reads them: records of (UTF key, char offset from the file's start, char size),
 * a "*EOF*" key, then the data back to back in index order. A file is closed before it would
 * pass 64 KiB.
 */
public final class PackResources {
	public static void main(String[] args) throws IOException
	{
		File[] files = new File(args[0]).listFiles(File::isFile);
		// Sorting by name fixes which files share a pack, so the same folder always packs the same
		// way.
		Arrays.sort(files);
		File out = new File(args[1]);
		out.mkdirs();
		int pack = 1, first = 0;
		while (first < files.length)
		{
			int last = first;
			while (last < files.length && size(files, first, last + 1) < 0x10000) last++;
			// A file that alone reaches 64 KiB would keep the loop from ever moving on.
			if (last == first) throw new IOException(files[first] + " does not fit in a pack");
			write(files, first, last, new File(out, "resource." + pack++));
			first = last;
		}
	}
	
	private static int size(File[] files, int from, int to) throws IOException
	{
		return header(files, from, to, null).length + (int) Arrays.stream(files, from, to).mapToLong(File::length).sum();
	}
	
	private static byte[] header(File[] files, int from, int to, int[] offsets) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream index = new DataOutputStream(bytes);
		for (int i = from; i < to; i++)
		{
			index.writeUTF(files[i].getName());
			// With null offsets only the header's length is wanted; writeChar is always two bytes,
			// so the values do not change it.
			index.writeChar(offsets == null ? 0 : offsets[i - from]);
			index.writeChar((int) files[i].length());
		}
		index.writeUTF("*EOF*");
		return bytes.toByteArray();
	}
	
	private static void write(File[] files, int from, int to, File pack) throws IOException
	{
		int[] offsets = new int[to - from];
		// The data starts right after the index. For one file "a": 3 bytes of name, 4 of offset
		// and size, 7 of "*EOF*", so the data starts at 14.
		int offset = header(files, from, to, null).length;
		for (int i = from; i < to; i++)
		{
			offsets[i - from] = offset;
			offset += (int) files[i].length();
		}
		try (FileOutputStream out = new FileOutputStream(pack))
		{
			out.write(header(files, from, to, offsets));
			for (int i = from; i < to; i++) out.write(Files.readAllBytes(files[i].toPath()));
		}
	}
}
