package sudoku.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import z.playw.sudoku.GameMIDlet;

/**
 * One request to the ranking server at the app property Ranking-URL: an HTTP POST of the byte
 * requestType, the player's name (UTF) and requestData. The answer starts with the byte status,
 * and the rest is left in input. No answer, or an I/O error, gives status -1.
 */
public final class NetworkRequest implements Runnable {
	public static boolean onlineEnabled = false;
	public GameMIDlet midlet;
	public int requestType = 0;
	public ByteArrayOutputStream requestData = new ByteArrayOutputStream();
	public int status = -1;
	public InputStream input;
	public HttpConnection connection;
	
	public NetworkRequest(GameMIDlet midlet)
	{
		this.midlet = midlet;
	}
	
	public final void run()
	{
		try
		{
			connection = (HttpConnection) Connector.open(midlet.getAppProperty("Ranking-URL"));
			connection.setRequestMethod(HttpConnection.POST);
			DataOutputStream out = connection.openDataOutputStream();
			// The server reads the request type, the name and the data in this order.
			out.writeByte(requestType);
			out.writeUTF(midlet.userName);
			out.write(requestData.toByteArray());
			out.close();
			input = connection.openInputStream();
			// The cast keeps -1 for end of stream, but bytes 128 to 255 become negative.
			status = (byte) input.read();
		}
		catch (IOException e)
		{
			// On success, connection and input stay open for the caller to read the rest.
			status = -1;
		}
	}
	
	public static String readString(InputStream in) throws IOException
	{
		// A 2-byte length, then modified UTF-8, as writeUTF writes it.
		return new DataInputStream(in).readUTF();
	}
}
