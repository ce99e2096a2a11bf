/*
 * Changes settings, a saved game and records in one run, leaves through the exit item, then starts
 * a new midlet and checks that each value comes back. The static settings are overwritten between
 * the two runs, so equal values after the restart can only come from what the first run stored.
 */
package sudoku.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static sudoku.ui.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import z.playw.sudoku.GameMIDlet;

public class RestartTest {
	@Test
	public void exitEndsTheMidletAndSettingsAndRecordsSurviveARestart() throws Exception
	{
		SudokuCanvas menu = start(null);
		final GameMIDlet midlet = menu.midlet;
		// without Ranking-URL the menu offers no ranking
		assertArrayEquals(new String[] {menu.strings[0], menu.strings[2], menu.strings[3]}, menu.menuItems);
		keys(DOWN, FIRE, FIRE);
		answer(menu.strings[40], FIRE);
		boolean effects = GameMIDlet.effectsEnabled;
		keys(DOWN, FIRE, RIGHT, FIRE);
		int level = GameMIDlet.difficulty;
		keys(SOFT_RIGHT, FIRE, FIRE);
		waitFor(() -> Screen.display.current instanceof GameScreen && ((GameScreen) Screen.display.current).running);
		GameScreen game = (GameScreen) Screen.display.current;
		int free = 0;
		while (game.given[free]) free++;
		game.cursor = free;
		keys('7');
		int[] cells = game.cells.clone();
		keys(SOFT_RIGHT);
		menu();
		midlet.gamesPlayed = 7;
		midlet.puzzles[3][1] = 1;
		midlet.puzzles[3][2] = 95;
		midlet.uploadedScoreTime = 1234567890123L;
		// With three items, UP from item 0 wraps to exit, and the wait holds until the emulator's
		// current midlet is no longer this one.
		keys(UP, FIRE);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		
		GameMIDlet.effectsEnabled = !effects;
		GameMIDlet.difficulty = 1 - level;
		Screen.setCurrent(Screen.blankScreen);
		menu = start(null);
		assertNotSame(midlet, menu.midlet);
		assertEquals(effects, GameMIDlet.effectsEnabled);
		assertEquals(level, GameMIDlet.difficulty);
		assertEquals(7, menu.midlet.gamesPlayed);
		assertEquals(95, menu.midlet.puzzles[3][2]);
		assertEquals(1234567890123L, menu.midlet.uploadedScoreTime);
		// The second main item resumes the stored game, which must show the same cells.
		keys(DOWN, FIRE);
		waitFor(() -> Screen.display.current instanceof GameScreen && ((GameScreen) Screen.display.current).running);
		assertArrayEquals(cells, ((GameScreen) Screen.display.current).cells);
	}
}
