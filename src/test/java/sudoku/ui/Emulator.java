package sudoku.ui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import z.playw.sudoku.GameMIDlet;

/**
 * Starts the game as the README does, in MicroEmulator's device without a window, and feeds it
 * keys as the phone would.
 */
public final class Emulator {
	/**
	 * Negative codes, as the canvas gives for game keys, so KeyInput passes them to KeyTranslator.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;
	
	/**
	 * Starts GameMIDlet with sudoku.jad, its Ranking-URL replaced (none when null), and waits for
	 * the main menu.
	 */
	public static SudokuCanvas start(String rankingUrl) throws Exception
	{
		File jad = File.createTempFile("sudoku", ".jad");
		jad.deleteOnExit();
		String properties = new String(Files.readAllBytes(new File("sudoku.jad").toPath()), "UTF-8");
		// Without a URL the property line is removed, so the game runs with online off.
		properties = properties.replaceAll("Ranking-URL: .*\n", rankingUrl == null ? "" : "Ranking-URL: " + rankingUrl + "\n");
		Files.write(jad.toPath(), properties.getBytes("UTF-8"));
		if (!started)
		{
			// the record stores live under user.home: each test class starts with none
			File home = new File("target/home");
			deleteAll(home);
			System.setProperty("user.home", home.getAbsolutePath());
			started = true;
		}
		// The device size matches the 240x320 layout, and "file" keeps record stores on disk under
		// user.home.
		Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", jad.getPath(), GameMIDlet.class.getName()});
		return menu();
	}
	
	private static boolean started = false;
	
	private static void deleteAll(File file)
	{
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) deleteAll(files[i]);
		file.delete();
	}
	
	/**
	 * Waits for the menu's loop to run, and gives the menu.
	 */
	public static SudokuCanvas menu()
	{
		// Waits for running too, so no key is fed before the menu's loop drains them.
		waitFor(() -> Screen.display.current instanceof SudokuCanvas && ((SudokuCanvas) Screen.display.current).running);
		return (SudokuCanvas) Screen.display.current;
	}
	
	public static void keys(int... codes)
	{
		for (int code : codes)
		{
			Screen.display.keyPressed(code);
			Screen.display.keyReleased(code);
			// The pause lets the 20 ms loop handle one key before the next.
			sleep(60);
		}
		sleep(100);
	}
	
	/**
	 * Waits for a message box that takes keys, checks its text and closes it with the key.
	 */
	public static void answer(String text, int key)
	{
		// A box with no buttons takes no keys, so it is not answered.
		waitFor(() -> MessageBox.current != null && Screen.display.current == MessageBox.current && MessageBox.mode != MessageBox.NO_BUTTONS);
		MessageBox box = MessageBox.current;
		assertTrue(MessageBox.text, MessageBox.text.startsWith(text));
		keys(key);
		// Waits until this box is gone, so the next step does not see it again.
		waitFor(() -> MessageBox.current != box);
		sleep(100);
	}
	
	/**
	 * Fills the empty cells so that no digit repeats, by trying each digit in turn.
	 */
	public static boolean solve(int[] cells)
	{
		// Only repeats is used, which reads cells alone, so a null midlet is enough.
		GameScreen check = new GameScreen(null);
		check.cells = cells;
		int i = 0;
		while (i < 81 && cells[i] != 0) i++;
		if (i == 81) return true;
		for (int d = 1; d <= 9; d++)
		{
			cells[i] = d;
			// Backtracks in place; on false the cells are left as they came.
			if (!check.repeats(i) && solve(cells)) return true;
		}
		cells[i] = 0;
		return false;
	}
	
	public static void waitFor(BooleanSupplier condition)
	{
		// Any wait longer than 15 s fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}
	
	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
