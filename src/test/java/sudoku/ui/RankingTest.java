/*
 * Runs the ranking submenu against a RankingServer on a free loopback port, seeded with six scored
 * players. It follows one player through registering a name, sending a score, viewing the table
 * and statistics, and solving a puzzle, then loses the connection. The server keeps its players
 * across tests and the midlet keeps its name. That is why NAME_ASCENDING order matters: each
 * test's expected rank and rows depend on what the tests before it did.
 */
package sudoku.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sudoku.ui.Emulator.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ranking.RankingServer;

/**
 * The ranking jobs from the menu, against the stand-in server on a loopback port. The tests run in
 * name order, each from the main menu, and each one's player carries on to the next.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest {
	private static RankingServer server;
	private static String url;
	private static SudokuCanvas menu;
	
	@BeforeClass
	public static void startServerAndGame() throws Exception
	{
		// Port 0 lets the system pick a free port, read back with getPort for the URL, and run()
		// gets its own thread so this one can post.
		server = new RankingServer(0);
		new Thread(server).start();
		url = "http://localhost:" + server.getPort() + "/ranking";
		// six players ahead of the one the tests play
		for (int i = 0; i < 6; i++)
		{
			// Registers ANAB to ANAG, each with type 2, an empty sender name and the wanted name
			// as data. Each then sends type 0 with a score of 90000 + i, so ANAG leads with 90005.
			String name = "ANA" + "BCDEFG".charAt(i);
			post(2, "", name.getBytes("UTF-8"));
			post(0, name, score(90000 + i));
		}
		// ANA is registered without a score so that a later attempt to take ANA is offered ANA2.
		post(2, "", "ANA".getBytes("UTF-8"));
		menu = start(url);
	}
	
	@AfterClass
	public static void stopServer() throws IOException
	{
		server.close();
	}
	
	private static byte[] score(int score) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {0, 1, 2});
		out.writeInt(score);
		out.write(new byte[] {0, 3, 3});
		out.writeLong(1L);
		return bytes.toByteArray();
	}
	
	private static void post(int type, String name, byte[] data) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		out.writeByte(type);
		out.writeUTF(name);
		out.write(data);
		out.close();
		// For a new name and for a sent score alike, the server's first answer byte is status 0.
		assertEquals(0, connection.getInputStream().read());
		connection.disconnect();
	}
	
	private static void openRanking()
	{
		// Whatever the last test left selected, starting from item 0 makes DOWN, DOWN, FIRE open
		// the third item, the ranking submenu.
		menu.selected = 0;
		keys(DOWN, DOWN, FIRE);
	}
	
	@Test
	public void a_nameIsTypedByMultiTapAndRegistered()
	{
		openRanking();
		answer(menu.midlet.onlineTexts[2], FIRE);
		answer(menu.midlet.onlineTexts[1], FIRE);
		assertEquals(12, menu.state);
		// Two presses of '2' cycle to B, and pressing '5' commits it and starts J, giving "BJ".
		keys('2', '2', '5');
		assertEquals("BJ", SudokuCanvas.textInput.text.toString());
		keys(SOFT_RIGHT, FIRE, FIRE);
		answer(menu.midlet.onlineTexts[15], FIRE);
		// The name sent is shorter than three characters, which the server answers with status 5,
		// so no name is kept.
		assertEquals("", menu.midlet.userName);
		keys(UP, FIRE, '6', '6', '6');
		// The pause commits the first O, so the next three presses of '6' type a second O instead
		// of cycling on: "BOO".
		sleep(1000);
		keys('6', '6', '6', FIRE, FIRE);
		assertEquals("BOO", menu.midlet.userName);
		assertEquals(13, menu.state);
		keys(SOFT_RIGHT);
	}
	
	@Test
	public void b_aTakenNameGetsAFreeOneAndTheUnrankedPlayerIsShownLast()
	{
		// With no name the menu treats the player as unregistered and asks for one again.
		menu.midlet.userName = "";
		openRanking();
		answer(menu.midlet.onlineTexts[2], FIRE);
		answer(menu.midlet.onlineTexts[1], FIRE);
		keys('2', '6', '6');
		sleep(1000);
		keys('2', FIRE, FIRE);
		// ANA is taken, so the server answers status 3 with the first free suffix, counting from
		// 2: ANA2.
		answer(menu.midlet.onlineTexts[11] + " ANA2", FIRE);
		assertEquals("ANA2", menu.midlet.userName);
		keys(FIRE);
		assertEquals(15, menu.state);
		// ANA2 has score 0, so the server leaves it out of the ranking: rank 0 and five top rows,
		// with the player's label still placed after them at index 5.
		assertEquals(0, menu.playerRank);
		assertEquals(5, menu.rowCount);
		assertEquals("ANA2", menu.rightLabels[5]);
		keys(SOFT_RIGHT, SOFT_RIGHT);
	}
	
	@Test
	public void c_sendScoreShowsTheTableWithThePlayersRow()
	{
		// 1500 is below all six seeded scores, so ANA2 ranks seventh: five top rows, then its own
		// row at index 5, with 90005 first.
		menu.midlet.totalScore = 1500;
		openRanking();
		answer(menu.midlet.onlineTexts[3], SOFT_RIGHT);
		assertEquals(menu.strings[44], menu.menuItems[2]);
		keys(DOWN, DOWN, FIRE);
		assertEquals(15, menu.state);
		assertEquals(1500, menu.midlet.uploadedScore);
		assertEquals(7, menu.playerRank);
		assertEquals("ANA2", menu.rightLabels[5]);
		assertEquals(1500, menu.scores[5]);
		assertEquals(90005, menu.scores[0]);
		assertTrue(menu.scrollable);
		keys(DOWN);
		assertTrue(menu.scrollY > 0);
		keys(SOFT_RIGHT);
		assertEquals(13, menu.state);
		assertEquals(2, menu.menuItems.length);
		keys(SOFT_RIGHT);
	}
	
	@Test
	public void d_viewRankingAndStatistics()
	{
		menu.midlet.gamesPlayed = 4;
		// Of the two puzzle rows set here, the statistics screen counts one as solved, and the
		// total of 1500 comes from puzzles[1][3].
		menu.midlet.puzzles[1][1] = 1;
		menu.midlet.puzzles[1][3] = 1500;
		menu.midlet.puzzles[2][1] = 2;
		menu.midlet.puzzles[2][2] = 60;
		menu.midlet.saveRecords();
		openRanking();
		keys(FIRE);
		assertEquals(15, menu.state);
		assertEquals("ANAG", menu.rightLabels[0]);
		keys(SOFT_RIGHT, DOWN, FIRE);
		assertEquals(10, menu.state);
		assertEquals(1, menu.midlet.solvedCount);
		assertEquals(1500, menu.midlet.totalScore);
		keys(LEFT);
		assertEquals(19, menu.puzzleIndex);
		keys(SOFT_RIGHT);
		assertEquals(13, menu.state);
		keys(SOFT_RIGHT);
	}
	
	@Test
	public void e_aSolvedPuzzleSendsItsScore()
	{
		keys(FIRE, RIGHT, RIGHT, RIGHT, FIRE);
		waitFor(() -> Screen.display.current instanceof GameScreen && ((GameScreen) Screen.display.current).running);
		GameScreen game = (GameScreen) Screen.display.current;
		// Solves a copy of the board, copies every cell before the last free one, which is found
		// by stepping back from cell 80 past given cells, and types only that last digit. One key
		// press then completes the puzzle.
		int[] solution = game.cells.clone();
		assertTrue(solve(solution));
		int last = 80;
		while (game.given[last]) last--;
		System.arraycopy(solution, 0, game.cells, 0, last);
		game.cursor = last;
		keys('0' + solution[last]);
		answer(game.strings[12], FIRE);
		menu = menu();
		assertEquals(15, menu.state);
		// Finishing the puzzle sends its score: the table then shows the new total, which beats
		// the 1500 sent before.
		assertEquals(menu.midlet.totalScore, menu.midlet.uploadedScore);
		assertTrue(menu.midlet.totalScore > 1500);
		keys(SOFT_RIGHT, SOFT_RIGHT);
	}
	
	@Test
	public void f_withTheServerStoppedAConnectionErrorOffersARetry() throws IOException
	{
		// Closing the socket ends the server's loop, so the request fails. FIRE on the error tries
		// again and gets the same error, and SOFT_RIGHT gives up, back to state 0, while the name
		// is kept.
		server.close();
		openRanking();
		keys(FIRE);
		String error = menu.midlet.onlineTexts[7] + ". " + menu.midlet.onlineTexts[14];
		answer(error, FIRE);
		answer(error, SOFT_RIGHT);
		assertEquals(0, menu.state);
		assertFalse(menu.midlet.userName.equals(""));
	}
}
