package ranking;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's ranking server (a game's server, not rebuilt): plain HTTP on a loopback
 * port, names and best scores kept in memory. Each POST body is a byte request type, the player's
 * name (UTF) and the request's data; the answer is a byte status and what that status carries.
 * Usage: java -cp target/classes ranking.RankingServer PORT
 */
public final class RankingServer implements Runnable {
	/** Rows of the table before the player's own row. */
	private static final int TOP_ROWS = 5;
	private final ServerSocket socket;
	/** Registered names with their best score, level and time. */
	private final Map<String, long[]> players = new HashMap<String, long[]>();
	
	public RankingServer(int port) throws IOException
	{
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}
	
	public static void main(String[] args) throws IOException
	{
		RankingServer server = new RankingServer(Integer.parseInt(args[0]));
		System.out.println("ranking stand-in on http://localhost:" + server.getPort() + "/ranking");
		server.run();
	}
	
	public int getPort()
	{
		return socket.getLocalPort();
	}
	
	public void close() throws IOException
	{
		socket.close();
	}
	
	public void run()
	{
		while (!socket.isClosed())
		{
			try (Socket client = socket.accept())
			{
				InputStream in = client.getInputStream();
				byte[] body = readBody(in);
				byte[] answer = answer(body);
				OutputStream out = client.getOutputStream();
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				out.write(answer);
				out.flush();
			}
			catch (IOException e)
			{
				if (!socket.isClosed()) e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the request's headers and gives its body, of Content-Length bytes.
	 */
	private static byte[] readBody(InputStream in) throws IOException
	{
		int length = 0;
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != -1;)
		{
			if (c == '\r') continue;
			if (c != '\n')
			{
				line.append((char) c);
				continue;
			}
			if (line.length() == 0) break;
			String header = line.toString().toLowerCase();
			if (header.startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
			line.setLength(0);
		}
		byte[] body = new byte[length];
		new DataInputStream(in).readFully(body);
		return body;
	}
	
	synchronized byte[] answer(byte[] body) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
			int type = in.readByte();
			String name = in.readUTF();
			long[] player = players.get(name);
			switch (type)
			{
				case 2: // register the name in the data
					byte[] data = new byte[in.available()];
					in.readFully(data);
					String wanted = new String(data, "UTF-8").trim();
					if (wanted.length() < 3)
					{
						out.writeByte(5);
					}
					else if (players.containsKey(wanted))
					{
						int n = 2;
						while (players.containsKey(wanted + n)) n++;
						out.writeByte(3);
						out.writeUTF(wanted + n);
					}
					else
					{
						players.put(wanted, new long[] {0, 0, 0});
						out.writeByte(0);
					}
					break;
				case 3: // the name this player has
					if (player == null)
					{
						out.writeByte(0);
					}
					else
					{
						out.writeByte(4);
						out.writeUTF(name);
					}
					break;
				case 0: // send score, then as 1
				case 1: // the table
					if (player == null)
					{
						out.writeByte(7);
						break;
					}
					if (type == 0) readScore(in, player);
					out.writeByte(0);
					writeTable(out, name);
					break;
				default:
					out.writeByte(6);
					out.writeByte(2);
			}
		}
		catch (IOException e)
		{
			bytes.reset();
			out.writeByte(6);
			out.writeByte(1);
		}
		return bytes.toByteArray();
	}
	
	/**
	 * Groups of (byte 0, byte field, byte type, value): field 1 score, 2 level, 3 time; type 2 an
	 * int, 3 a long. The best score is kept, with its level and time.
	 */
	private static void readScore(DataInputStream in, long[] player) throws IOException
	{
		long[] sent = new long[3];
		while (in.available() > 0)
		{
			in.readByte();
			int field = in.readByte();
			long value = in.readByte() == 3 ? in.readLong() : in.readInt();
			if (field >= 1 && field <= 3) sent[field - 1] = value;
		}
		if (sent[0] >= player[0]) System.arraycopy(sent, 0, player, 0, 3);
	}
	
	/**
	 * int rank of the player (0 when not ranked), byte rows, and each row: UTF level label, UTF
	 * name, int score, int status (1 the player's row), long time. The top rows come first, then
	 * the player's own row when it is below them.
	 */
	private void writeTable(DataOutputStream out, String name) throws IOException
	{
		List<String> ranked = new ArrayList<String>();
		for (Map.Entry<String, long[]> entry : players.entrySet())
		{
			if (entry.getValue()[0] > 0) ranked.add(entry.getKey());
		}
		ranked.sort((a, b) -> Long.compare(players.get(b)[0], players.get(a)[0]));
		int rank = ranked.indexOf(name) + 1;
		List<String> rows = new ArrayList<String>(ranked.subList(0, Math.min(TOP_ROWS, ranked.size())));
		if (rank > TOP_ROWS) rows.add(name);
		out.writeInt(rank);
		out.writeByte(rows.size());
		for (String row : rows)
		{
			long[] player = players.get(row);
			out.writeUTF("N" + player[1]);
			out.writeUTF(row);
			out.writeInt((int) player[0]);
			out.writeInt(row.equals(name) ? 1 : 0);
			out.writeLong(player[2]);
		}
	}
}
