/*
 * Drives the game's menu by key presses in the emulator, started once for all tests, and checks
 * the canvas's state number, selection and item list and the midlet's settings after each key
 * sequence. All tests share one SudokuCanvas and GameMIDlet's static settings. So each test
 * returns to state 0 with SOFT_RIGHT, and sets menu.selected back to 0 where its keys moved the
 * cursor.
 */
package sudoku.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sudoku.ui.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;

import z.playw.sudoku.GameMIDlet;

/**
 * The menu's jobs, run through GameMIDlet in MicroEmulator. Each test starts and ends in the main
 * menu.
 */
public class MenuTest {
	/**
	 * The one canvas that every test sends keys to, so a test that left another screen open would
	 * break the tests after it.
	 */
	private static SudokuCanvas menu;
	
	@BeforeClass
	public static void startGame() throws Exception
	{
		// Any ranking URL makes the main menu list the ranking entry third, as items(0, 2, 21, 3)
		// expects.
		menu = start("http://localhost:1/ranking");
	}
	
	/**
	 * Builds the expected item array from indexes into menu.strings; items(0, 2, 21, 3) gives
	 * strings[0], strings[2], strings[21] and strings[3], in that order.
	 */
	private String[] items(int... indexes)
	{
		String[] items = new String[indexes.length];
		for (int i = 0; i < indexes.length; i++) items[i] = menu.strings[indexes[i]];
		return items;
	}
	
	@Test
	public void startShowsTheMainMenuWithRanking()
	{
		assertEquals("Nuevo juego", menu.strings[0]);
		assertArrayEquals(items(0, 2, 21, 3), menu.menuItems);
		assertEquals("Cargando...", menu.midlet.loadingStyles[0]);
	}
	
	@Test
	public void menuMovesWrapAndBackGoesUpALevel()
	{
		// UP from item 0 wraps to the last of four items, index 3, and '8' then moves down past
		// the end back to 0.
		keys(UP);
		assertEquals(3, menu.selected);
		keys('8');
		assertEquals(0, menu.selected);
		// The second item opens a five-entry submenu, and SOFT_RIGHT brings back state 0 with the
		// main list.
		keys(DOWN, FIRE);
		assertArrayEquals(items(15, 16, 17, 20, 22), menu.menuItems);
		keys(SOFT_RIGHT);
		assertEquals(0, menu.state);
		assertArrayEquals(items(0, 2, 21, 3), menu.menuItems);
	}
	
	@Test
	public void newGameBrowsesTwentyPuzzles()
	{
		keys(FIRE);
		assertEquals(1, menu.state);
		assertEquals(0, menu.puzzleIndex);
		// LEFT from puzzle 0 wraps to 19, so there are twenty puzzles; '6' and RIGHT each step
		// forward: 19, 0, 1.
		keys(LEFT);
		assertEquals(19, menu.puzzleIndex);
		keys('6', RIGHT);
		assertEquals(1, menu.puzzleIndex);
		keys(SOFT_RIGHT);
		assertEquals(0, menu.state);
	}
	
	@Test
	public void optionsToggleEffectsAndMusicAndKeepTheLevel()
	{
		// The flags are static and other tests may have flipped them, so the test checks against
		// the values read here.
		boolean effects = GameMIDlet.effectsEnabled, music = GameMIDlet.musicEnabled;
		keys(DOWN, FIRE, FIRE);
		// Toggling effects brings up a box with strings[40], which FIRE accepts before the flag is
		// read.
		answer(menu.strings[40], FIRE);
		assertEquals(!effects, GameMIDlet.effectsEnabled);
		keys(DOWN, DOWN, FIRE);
		assertEquals(!music, GameMIDlet.musicEnabled);
		keys(UP, FIRE);
		assertEquals(3, menu.state);
		keys(RIGHT);
		// The level chooser has two entries, so RIGHT selects the other one: with difficulty 0 it
		// selects 1.
		assertEquals(1 - GameMIDlet.difficulty, menu.selected);
		int level = menu.selected;
		keys(FIRE);
		assertEquals(level, GameMIDlet.difficulty);
		assertEquals(2, menu.state);
		keys(SOFT_RIGHT);
	}
	
	@Test
	public void aboutAndInfoTextsScroll()
	{
		keys(DOWN, FIRE, UP, UP, FIRE);
		assertEquals(9, menu.state);
		keys(DOWN);
		// Each DOWN moves the text one line on from 0, and UP moves it back, so DOWN, DOWN, UP
		// also ends at 1.
		assertEquals(1, menu.scrollOffset);
		keys(SOFT_RIGHT, UP, FIRE, FIRE);
		assertEquals(7, menu.state);
		keys(DOWN, DOWN, UP);
		assertEquals(1, menu.scrollOffset);
		keys(SOFT_RIGHT, DOWN, FIRE);
		assertEquals(6, menu.state);
		keys(DOWN);
		assertEquals(1, menu.scrollOffset);
		keys(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		assertEquals(0, menu.state);
	}
	
	@Test
	public void messageBoxScrollsALongTextAndAnswersYesOrNo() throws Exception
	{
		StringBuffer text = new StringBuffer();
		// Forty segments joined by '¬' make a text long enough that the box must scroll.
		for (int i = 0; i < 40; i++) text.append("Línea ").append(i).append('¬');
		final int[] result = new int[1];
		// show does not return until the box is answered, so it runs on its own thread while this
		// one presses keys, and the array carries its result out of the lambda.
		Thread box = new Thread(() -> result[0] = MessageBox.show(text.toString(), menu.textRenderer, 0xc0c0c0, MessageBox.CONFIRM_BUTTONS, null, null));
		box.start();
		waitFor(() -> MessageBox.current != null);
		assertTrue(MessageBox.current.scrollable);
		keys(DOWN, DOWN, UP);
		assertEquals(1, MessageBox.current.selectedLine);
		keys(FIRE);
		// Waits for show to return before result[0] is read.
		box.join();
		assertEquals(MessageBox.USER_ACCEPTED, result[0]);
		// the ranking asks for a name first: no leaves the menu as it was
		keys(DOWN, DOWN, FIRE);
		answer(menu.midlet.onlineTexts[2], SOFT_RIGHT);
		assertEquals(2, MessageBox.result);
		assertEquals(0, menu.state);
		assertEquals("", menu.midlet.userName);
		// The keys above moved the cursor onto the ranking item, so it is put back on item 0 for
		// the next test.
		menu.selected = 0;
	}
	
	@Test
	public void secretKeysTurnOnTheInfoDialogAndSecretMode()
	{
		// This eight-key sequence turns infoKeyEnabled on, and the same sequence later turns it
		// off again.
		keys('1', '4', '7', '8', '9', '6', '3', '2');
		assertTrue(menu.midlet.infoKeyEnabled);
		keys('0');
		assertEquals(16, menu.state);
		// A second '0' stays on the dialog, state 16, and does not open it again.
		keys('0');
		assertEquals(16, menu.state);
		keys(SOFT_RIGHT);
		assertEquals(0, menu.state);
		boolean secret = menu.midlet.secretModeEnabled;
		// A different eight-key sequence flips secretModeEnabled, checked against its earlier
		// value.
		keys('1', '2', '3', '6', '9', '8', '7', '4');
		assertEquals(!secret, menu.midlet.secretModeEnabled);
		keys('1', '4', '7', '8', '9', '6', '3', '2');
		assertFalse(menu.midlet.infoKeyEnabled);
		menu.selected = 0;
	}
}
