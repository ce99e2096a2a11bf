/*
 * Checks building blocks the menu's screens use, outside any menu flow: resource packs, key
 * queuing and multi-tap typing, word wrapping with the game's BitmapFont, time formatting and the
 * limit on loaded sounds. The emulator is started once, here only to obtain the font.
 */
package sudoku.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the menu's jobs rest on.
 */
public class RulesTest {
	private static BitmapFont font;
	
	@BeforeClass
	public static void startGame() throws Exception
	{
		font = Emulator.start(null).textRenderer;
	}
	
	@Test
	public void resourcePacksGiveEachFileBackWhole() throws Exception
	{
		ResourceLoader loader = ResourceLoader.getInstance();
		File[] files = new File("src/main/pack").listFiles();
		for (int i = 0; i < files.length; i++)
		{
			// Each file under src/main/pack must come back from the loader byte for byte, with the
			// file name as the failure message.
			assertArrayEquals(files[i].getName(), Files.readAllBytes(files[i].toPath()), loader.getBytes(files[i].getName()));
		}
		assertNull(loader.getBytes("missing.png"));
		// After preload and then release, the image still loads again, so release does not stop
		// later loads.
		loader.preload(new String[] {"bArrow.png"});
		assertEquals(30, loader.loadImage("bArrow.png").getWidth());
		loader.release("bArrow.png");
		assertEquals(17, loader.loadImage("bArrow.png").getHeight());
	}
	
	@Test
	public void keyInputQueuesEventsAndTypesByMultiTap()
	{
		// The string lists each key's characters, separated by '^': the fourth group makes key '2'
		// type A, B, C and then 2.
		KeyInput input = new KeyInput("0^1^ABC2^DEF3");
		// A press and a release of -5 queue two events, both read as key 2 with eventType 0 and
		// then 1, and the plain '2' after them is queued as itself.
		input.keyPressed(-5);
		input.keyReleased(-5);
		input.keyPressed('2');
		assertTrue(input.hasEvents);
		assertEquals(2, input.nextKey());
		assertEquals(0, input.eventType);
		assertEquals(2, input.nextKey());
		assertEquals(1, input.eventType);
		assertEquals('2', input.nextKey());
		assertFalse(input.hasEvents);
		
		input.setTextMode(true);
		input.keyPressed('2');
		input.keyPressed('2');
		// A different key commits the pending letter, so 2, 2, 3, 2 types B, D, A.
		input.keyPressed('3');
		input.keyPressed('2');
		assertEquals("BDA", input.text.toString());
		input.text.deleteCharAt(2);
		// With the last letter deleted, '2' starts again at A instead of cycling to B.
		input.keyPressed('2');
		assertEquals("BDA", input.text.toString());
		// Outside text mode '2' is queued as a key, and turning text mode on again starts with
		// empty text.
		input.setTextMode(false);
		input.keyPressed('2');
		assertEquals('2', input.nextKey());
		input.setTextMode(true);
		assertEquals("", input.text.toString());
		// More than a second between presses of the same key types a new letter each time, "DD",
		// and text mode queues no key events.
		Emulator.sleep(1100);
		input.keyPressed('3');
		Emulator.sleep(1100);
		input.keyPressed('3');
		assertEquals("DD", input.text.toString());
		assertFalse(input.hasEvents);
	}
	
	@Test
	public void wrapBreaksAtSpacesAndNewLinesAndCutsLongWords()
	{
		char[] text = "uno dos tres\ncuatro".toCharArray();
		// At the width of "uno dos" the text breaks at the space before "tres" and at the newline.
		// Each line is a pair of start and end offsets into the chars.
		short[][] lines = font.wrap(text, font.stringWidth("uno dos".toCharArray()));
		assertEquals(3, lines.length);
		assertEquals("uno dos", new String(text, lines[0][0], lines[0][1] - lines[0][0]));
		assertEquals("tres", new String(text, lines[1][0], lines[1][1] - lines[1][0]));
		assertEquals("cuatro", new String(text, lines[2][0], lines[2][1] - lines[2][0]));
		// A word wider than the line is cut: "abcdef" at the width of "abc" ends its first line at
		// offset 3.
		lines = font.wrap("abcdef".toCharArray(), font.stringWidth("abc".toCharArray()));
		assertEquals(2, lines.length);
		assertEquals(3, lines[0][1]);
		// Empty text still gives one line.
		assertEquals(1, font.wrap(new char[0], 100).length);
	}
	
	@Test
	public void timeFormat()
	{
		// 754 seconds is 12 minutes 34; seconds are padded to two digits but minutes are not, and
		// true adds hours, so 3725 gives 1:02:05.
		assertEquals("12:34", TimeFormat.format(754, false));
		assertEquals("0:05", TimeFormat.format(5, false));
		assertEquals("1:02:05", TimeFormat.format(3725, true));
	}
	
	@Test
	public void soundSlotsEndAtTwelveAndAllAreReleased()
	{
		SoundManager sounds = SoundManager.getInstance();
		// Stopping and releasing everything first frees the slots earlier loads took. Twelve loads
		// then fill them, and every load after that returns -1.
		sounds.stopAll();
		sounds.releaseAll();
		for (int i = 0; i < 12; i++) SoundManager.load("effect.wav");
		assertEquals(-1, SoundManager.load("effect.wav"));
		assertEquals(-1, SoundManager.load("effect.wav"));
		sounds.releaseAll();
	}
}
