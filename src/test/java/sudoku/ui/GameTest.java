/*
 * Drives the real game in a headless emulator started once for the class, pressing keys and
 * reading GameScreen and menu fields to check moving, saving and resuming, given cells, solving
 * and scoring. One test checks repeats, isSolved and score directly on a board without a midlet.
 * All tests share the emulator and its record stores, so a saved game left by one test changes
 * what the next sees, which playProposed allows for.
 */
package sudoku.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sudoku.ui.Emulator.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import z.playw.sudoku.GameMIDlet;

/**
 * Playing a sudoku through GameMIDlet, the menu and the board, with keys fed as the player would.
 * Each test starts and ends in the main menu.
 */
public class GameTest {
	private static SudokuCanvas menu;
	
	@BeforeClass
	public static void startGame() throws Exception
	{
		menu = start(null);
	}
	
	private static GameScreen board()
	{
		waitFor(() -> Screen.display.current instanceof GameScreen && ((GameScreen) Screen.display.current).running);
		return (GameScreen) Screen.display.current;
	}
	
	/**
	 * Opens the puzzle proposed by "new game", resuming it when it is the one in progress.
	 */
	private static GameScreen playProposed()
	{
		// FIRE twice takes "new game" and its proposed puzzle; with a saved game present the menu
		// first asks with text 33, answered with FIRE.
		keys(FIRE, FIRE);
		if (GameMIDlet.hasSavedGame("sudoku")) answer(menu.strings[33], FIRE);
		return board();
	}
	
	/**
	 * Moves the cursor to cell i from cell 0, by rows and columns.
	 */
	private static void moveTo(int i)
	{
		// Relies on a freshly opened board having its cursor at cell 0.
		for (int r = 0; r < i / 9; r++) keys(DOWN);
		for (int c = 0; c < i % 9; c++) keys(RIGHT);
	}
	
	private static int firstFree(GameScreen game)
	{
		int i = 0;
		while (game.given[i]) i++;
		return i;
	}
	
	@Test
	public void playLeaveAndResume()
	{
		GameMIDlet.difficulty = 0;
		// The menu path that opens the puzzle with index 2, as the next assertion checks.
		keys(FIRE, RIGHT, RIGHT, FIRE);
		GameScreen game = board();
		assertEquals(2, game.puzzle);
		int free = firstFree(game);
		moveTo(free);
		// other is another cell in the same row, so typing its digit into free makes a repeat
		// whenever other holds a digit.
		int row = free / 9 * 9, other = row == free ? row + 1 : row;
		int digit = game.cells[other] != 0 ? game.cells[other] : 1;
		keys('0' + digit);
		assertEquals(digit, game.cells[free]);
		assertTrue(game.marked(free) || game.cells[other] == 0);
		GameMIDlet.difficulty = 1;
		assertFalse(game.marked(free));
		GameMIDlet.difficulty = 0;
		int[] cells = game.cells.clone();
		// Waits over a second so the saved time is at least 1.
		sleep(1100);
		keys(SOFT_RIGHT);
		menu = menu();
		assertEquals(menu.strings[1], menu.menuItems[1]);
		assertEquals(2, menu.midlet.puzzles[2][1]);
		assertTrue(menu.midlet.puzzles[2][2] >= 1);
		int seconds = menu.midlet.puzzles[2][2];
		
		keys(DOWN, FIRE);
		game = board();
		assertEquals(2, game.puzzle);
		assertArrayEquals(cells, game.cells);
		// Resuming continues from the saved seconds rather than from 0.
		assertTrue(game.seconds() >= seconds);
		keys(SOFT_RIGHT);
		menu = menu();
		
		// another puzzle asks before it replaces the saved game
		keys(FIRE);
		assertEquals(2, menu.puzzleIndex);
		keys(RIGHT, FIRE);
		answer(menu.strings[27], FIRE);
		game = board();
		assertEquals(3, game.puzzle);
		// Starting puzzle 3 put puzzle 2 back from in progress to new.
		assertEquals(0, menu.midlet.puzzles[2][1]);
		keys(SOFT_RIGHT);
		menu = menu();
	}
	
	@Test
	public void aGivenCellDoesNotChange()
	{
		GameScreen game = playProposed();
		int given = 0;
		while (!game.given[given]) given++;
		int digit = game.cells[given];
		moveTo(given);
		keys('0' + digit % 9 + 1, '0', CLEAR);
		assertEquals(digit, game.cells[given]);
		keys(SOFT_RIGHT);
		menu = menu();
	}
	
	@Test
	public void solvingRecordsTimeAndScore()
	{
		GameScreen game = playProposed();
		int next = game.puzzle;
		int[] solution = game.cells.clone();
		Arrays.fill(solution, 0);
		for (int i = 0; i < 81; i++) if (game.given[i]) solution[i] = game.cells[i];
		assertTrue(solve(solution));
		int last = 80;
		while (game.given[last]) last--;
		// Every open cell before last is filled directly, so the single key at last completes the
		// board and runs finish.
		for (int i = 0; i < last; i++) game.cells[i] = solution[i];
		moveTo(last);
		keys('0' + solution[last]);
		answer(game.strings[12], FIRE);
		menu = menu();
		int[] record = menu.midlet.puzzles[next];
		assertEquals(1, record[1]);
		assertEquals(GameScreen.score(record[0], record[2]), record[3]);
		// Total and count match one solved puzzle, since the stores start empty for the class.
		assertEquals(record[3], menu.midlet.totalScore);
		assertEquals(1, menu.midlet.solvedCount);
		assertFalse(GameMIDlet.hasSavedGame("sudoku"));
		assertEquals(0, menu.state);
		keys(FIRE);
		// The menu now proposes another puzzle: 1 if the solved one was 0, else 0.
		assertEquals(next == 0 ? 1 : 0, menu.puzzleIndex);
		keys(SOFT_RIGHT);
	}
	
	@Test
	public void repeatsSolvedCheckAndScoreFloor()
	{
		GameScreen check = new GameScreen(null);
		int[] cells = new int[81];
		check.cells = cells;
		// Cells 0 and 8 share row 0, cells 0 and 72 share column 0, and cells 0 and 20 share the
		// top-left box; cell 30 shares none of them with cell 0.
		cells[0] = 5;
		cells[8] = 5;
		assertTrue(check.repeats(0));
		cells[8] = 0;
		cells[72] = 5;
		assertTrue(check.repeats(72));
		cells[72] = 0;
		cells[20] = 5;
		assertTrue(check.repeats(20));
		cells[20] = 0;
		cells[30] = 5;
		assertFalse(check.repeats(0));
		assertFalse(check.isSolved());
		// Row r holds (3r + r/3 + c) % 9 + 1, so row 0 is 1 to 9, row 1 starts at 4 and row 3 at
		// 2, a full grid with no repeats.
		for (int i = 0; i < 81; i++) cells[i] = (i / 9 * 3 + i / 27 + i % 9) % 9 + 1;
		assertTrue(check.isSolved());
		cells[1] = cells[0];
		assertFalse(check.isSolved());
		assertEquals(4000 - 95, GameScreen.score(3, 95));
		assertEquals(100, GameScreen.score(0, 950));
	}
}
