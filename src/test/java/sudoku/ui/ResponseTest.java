package sudoku.ui;

import static org.junit.Assert.assertEquals;
import static sudoku.ui.Emulator.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

/**
 * How the menu acts on each status a ranking server may answer, with a test server that gives
 * the answers the test queues.
 */
public class ResponseTest {
	/**
	 * One queued answer per request, in order; serve waits on take until the test queues the next.
	 */
	private static final LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<byte[]>();
	
	private static void serve(ServerSocket socket)
	{
		while (true)
		{
			try (Socket client = socket.accept())
			{
				InputStream in = client.getInputStream();
				// the request ends where its body starts: the server here needs none of it
				for (int blank = 0; blank < 4;) blank = in.read() == "\r\n\r\n".charAt(blank) ? blank + 1 : 0;
				byte[] answer = answers.take();
				OutputStream out = client.getOutputStream();
				out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + answer.length + "\r\n\r\n").getBytes("ISO-8859-1"));
				out.write(answer);
			}
			catch (Exception e)
			{
				// Any failure, closing the socket included, ends the serving thread.
				return;
			}
		}
	}
	
	/**
	 * The name is already set here, so the ranking opens without a prompt and the second FIRE
	 * views the table.
	 */
	private static void viewRanking(SudokuCanvas menu, int... answer)
	{
		byte[] bytes = new byte[answer.length];
		for (int i = 0; i < answer.length; i++) bytes[i] = (byte) answer[i];
		answers.add(bytes);
		menu.selected = 0;
		keys(DOWN, DOWN, FIRE, FIRE);
	}
	
	@Test
	public void eachStatusTheServerMayAnswer() throws Exception
	{
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> serve(socket)).start();
		SudokuCanvas menu = start("http://localhost:" + socket.getLocalPort() + "/ranking");
		String[] texts = menu.midlet.onlineTexts;
		
		// 4: the server knows this player's name
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(4);
		// The name comes back upper-cased, as EVA.
		out.writeUTF("Eva");
		answers.add(bytes.toByteArray());
		keys(DOWN, DOWN, FIRE);
		answer(texts[2], FIRE);
		answer(texts[13] + " EVA", FIRE);
		assertEquals("EVA", menu.midlet.userName);
		assertEquals(13, menu.state);
		keys(SOFT_RIGHT);
		
		// Status 1 shows texts[9] and leaves for the main menu; 2 shows texts[10] and stays in the
		// ranking menu (13).
		viewRanking(menu, 1);
		answer(texts[9], FIRE);
		assertEquals(0, menu.state);
		
		viewRanking(menu, 2);
		answer(texts[10], FIRE);
		assertEquals(13, menu.state);
		keys(SOFT_RIGHT);
		
		// Status 5 shows texts[12]; 6 shows its code byte before texts[7], and SOFT_RIGHT declines
		// the retry.
		viewRanking(menu, 5);
		answer(texts[12], FIRE);
		assertEquals(0, menu.state);
		
		viewRanking(menu, 6, 9);
		answer("9: " + texts[7], SOFT_RIGHT);
		assertEquals(0, menu.state);
		
		// 7: the server does not know the name: typing a new one
		viewRanking(menu, 7);
		answer(texts[1], FIRE);
		assertEquals(12, menu.state);
		assertEquals("", menu.midlet.userName);
		socket.close();
	}
}
