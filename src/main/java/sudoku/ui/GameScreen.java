/*
 * Plays one sudoku on 81 cells in row order, where cell i sits at row i/9 and column i%9, and
 * given marks the puzzle's fixed digits. GameMIDlet calls load, then start to fill the board from
 * puzzles.data or the saved record, then loop, then unload. loop drains KeyInput events and
 * repaints every 20 ms until running turns false. A digit that completes the board runs finish,
 * which stores the time and score in midlet.puzzles and deletes the saved game, while key 1 saves
 * the board instead. Elapsed time is startSeconds plus the time since startTime.
 */
package sudoku.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import z.playw.sudoku.GameMIDlet;

/**
 * The board where a sudoku is played. GameMIDlet runs it like the menu: load, start, loop,
 * unload. The game in progress is kept in the record store "sudoku".
 */
public final class GameScreen extends Screen {
	/**
	 * Pixel geometry: the grid starts at (12, 40) with 24-pixel cells, so it spans 216 pixels,
	 * from x 12 to 228 of the 240-wide screen.
	 */
	private static final int GRID_X = 12, GRID_Y = 40, CELL = 24;
	private static final int GIVEN_COLOR = 0xd8d8d8, REPEAT_COLOR = 0xff8080, CURSOR_COLOR = 0x866728;
	
	public GameMIDlet midlet;
	public BitmapFont textRenderer;
	public String[] strings, puzzleTexts;
	public int puzzle = 0, cursor = 0;
	/**
	 * One digit per cell, 0 for empty; a resumed game overwrites these after the givens are set.
	 */
	public int[] cells = new int[81];
	public boolean[] given = new boolean[81];
	public boolean running = false, solved = false;
	public KeyInput input = new KeyInput("");
	public int effectId = -1;
	/**
	 * Seconds already played in earlier sessions, read from the saved game; seconds() adds the
	 * time since startTime.
	 */
	private int startSeconds = 0;
	private long startTime = 0;
	
	public GameScreen(GameMIDlet midlet)
	{
		this.midlet = midlet;
	}
	
	public final void load()
	{
		textRenderer = midlet.font;
		Utils.loadTexts("menuTexts.data");
		strings = Utils.texts;
		Utils.loadTexts("puzzles.data");
		puzzleTexts = Utils.texts;
		effectId = SoundManager.load("effect.wav");
		Screen.setCurrent(this);
	}
	
	public final void unload()
	{
		strings = null;
		puzzleTexts = null;
		SoundManager.getInstance().stopAll();
	}
	
	/**
	 * Resumes the saved game, or starts puzzle index: the puzzle that was in progress goes back to
	 * not played, and the new one replaces the saved game.
	 */
	public final void start(int index, boolean resume)
	{
		solved = false;
		cursor = 0;
		startSeconds = 0;
		startTime = System.currentTimeMillis();
		try
		{
			// readRecord gives null when the store "sudoku" is missing, so a resume without a
			// saved game starts puzzle index as new.
			DataInputStream in = resume ? GameMIDlet.readRecord("sudoku") : null;
			puzzle = in != null ? in.readInt() : index;
			if (in != null) startSeconds = in.readInt();
			for (int i = 0; i < 81; i++)
			{
				// Each puzzle line holds its rating digit at index 0 and the 81 cell digits from
				// index 2, '0' meaning empty; givens always come from this text, even on resume.
				cells[i] = puzzleTexts[puzzle].charAt(2 + i) - '0';
				given[i] = cells[i] != 0;
				if (in != null) cells[i] = in.readByte();
			}
			if (in == null)
			{
				// Only one game is kept, so any puzzle still in progress (state 2) goes back to
				// new with its seconds cleared, and save then marks the new one.
				for (int i = 0; i < midlet.puzzles.length; i++)
				{
					if (midlet.puzzles[i][1] == 2)
					{
						midlet.puzzles[i][1] = 0;
						midlet.puzzles[i][2] = 0;
					}
				}
				save();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final int seconds()
	{
		// For example, 30 saved seconds plus 4500 ms since start gives 34.
		return startSeconds + (int) ((System.currentTimeMillis() - startTime) / 1000);
	}
	
	/**
	 * Keeps the game in the record store "sudoku" and marks its puzzle in progress.
	 */
	private void save() throws Exception
	{
		int seconds = seconds();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Record layout: int puzzle, int seconds, then one byte per cell, the order start reads
		// back.
		out.writeInt(puzzle);
		out.writeInt(seconds);
		for (int i = 0; i < 81; i++) out.writeByte(cells[i]);
		GameMIDlet.writeRecord("sudoku", bytes.toByteArray());
		// State 2 and the seconds so far go into the midlet's per-puzzle table, which saveRecords
		// keeps.
		midlet.puzzles[puzzle][1] = 2;
		midlet.puzzles[puzzle][2] = seconds;
		midlet.saveRecords();
	}
	
	/**
	 * Whether the digit in cell i repeats one in its row, its column or its 3x3 box.
	 */
	public final boolean repeats(int i)
	{
		if (cells[i] == 0) return false;
		// box is the index of the box's top-left cell: for cell 40 (row 4, column 4) it is 1*27 +
		// 1*3 = 30.
		int row = i / 9, column = i % 9, box = row / 3 * 27 + column / 3 * 3;
		for (int j = 0; j < 9; j++)
		{
			// For each j these are the j-th cell of the row, of the column and of the box, the box
			// walked three cells per row; the cell itself is skipped.
			int[] others = {row * 9 + j, j * 9 + column, box + j / 3 * 9 + j % 3};
			for (int k = 0; k < 3; k++)
			{
				if (others[k] != i && cells[others[k]] == cells[i]) return true;
			}
		}
		return false;
	}
	
	/**
	 * Level 0 marks a player's digit that repeats another; level 1 marks nothing.
	 */
	public final boolean marked(int i)
	{
		return GameMIDlet.difficulty == 0 && !given[i] && repeats(i);
	}
	
	/**
	 * All 81 cells filled and no digit repeated.
	 */
	public final boolean isSolved()
	{
		for (int i = 0; i < 81; i++)
		{
			// Stops at the first empty or repeated cell.
			if (cells[i] == 0 || repeats(i)) return false;
		}
		return true;
	}
	
	/**
	 * (rating + 1) * 1000 less the seconds, never under 100.
	 */
	public static int score(int rating, int seconds)
	{
		// For example, rating 3 at 95 seconds gives 4000 - 95 = 3905, and rating 0 at 950 seconds
		// gives 50, which is raised to 100.
		return Math.max(100, (rating + 1) * 1000 - seconds);
	}
	
	private void finish() throws Exception
	{
		int seconds = seconds();
		int[] record = midlet.puzzles[puzzle];
		// The puzzle becomes solved (state 1) with its time and score; the totals are then counted
		// afresh over every solved puzzle rather than added to.
		record[1] = 1;
		record[2] = seconds;
		record[3] = score(record[0], seconds);
		midlet.solvedCount = 0;
		midlet.totalScore = 0;
		for (int i = 0; i < midlet.puzzles.length; i++)
		{
			if (midlet.puzzles[i][1] == 1)
			{
				midlet.solvedCount++;
				midlet.totalScore += midlet.puzzles[i][3];
			}
		}
		midlet.scoreLevel = GameMIDlet.difficulty;
		midlet.scoreTime = System.currentTimeMillis();
		// The game is over, so its saved board goes; hasSavedGame then finds no "sudoku" store.
		RecordStore.deleteRecordStore("sudoku");
		midlet.saveRecords();
		// Clearing running ends both handleKeys and loop after this pass, and the repaint first
		// shows the completed board behind the message box.
		solved = true;
		running = false;
		repaint();
		Screen.display.serviceRepaints();
		MessageBox.show(new StringBuffer().append(strings[12]).append("\n").append(TimeFormat.format(seconds, false)).append("\n").append(strings[11]).append(" ").append(record[3]).toString(), textRenderer, 0xc6993e, MessageBox.NORMAL, null, null);
	}
	
	public final void onKeyPressed(int key)
	{
		input.keyPressed(key);
	}
	
	public final void onKeyReleased(int key)
	{
		input.keyReleased(key);
	}
	
	private void handleKeys() throws Exception
	{
		while (input.hasEvents && running)
		{
			char key = input.nextKey();
			// Only presses act; the release queued for each key is skipped.
			if (input.eventType != 0) continue;
			switch (key)
			{
				case 5: // arriba
					// Adding 72 (8 rows) modulo 81 moves up one row and wraps the top row to the
					// bottom: cell 4 goes to 76.
					cursor = (cursor + 72) % 81;
					break;
				case 6: // abajo
					cursor = (cursor + 9) % 81;
					break;
				case 3: // izquierda
					// The cursor stays in its row: adding 8 modulo 9 steps one column left and
					// wraps column 0 to column 8, so cell 18 goes to 26.
					cursor = cursor / 9 * 9 + (cursor + 8) % 9;
					break;
				case 4: // derecha
					cursor = cursor / 9 * 9 + (cursor + 1) % 9;
					break;
				case 1: // salir: guarda la partida
					save();
					running = false;
					break;
				case '0':
				case '\t':
					// Clears only a cell the player filled; given cells never change.
					if (!given[cursor]) cells[cursor] = 0;
					break;
				default:
					if (key >= '1' && key <= '9' && !given[cursor])
					{
						cells[cursor] = key - '0';
						if (GameMIDlet.effectsEnabled) SoundManager.getInstance().play(effectId);
						// Checked after every digit, so the digit that completes the board ends
						// the game at once.
						if (isSolved()) finish();
					}
			}
		}
	}
	
	public final void loop()
	{
		running = true;
		while (running)
		{
			try
			{
				// An exception from a key is printed and the loop goes on to repaint.
				handleKeys();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			repaint();
			Screen.display.serviceRepaints();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		Screen.fillBackground(g, 0xffffff);
		midlet.drawFrame(g, 0, 0, 240, 320, true);
		// Puzzle number counted from 1 at the left, running time at the grid's right edge.
		textRenderer.drawString(g, new StringBuffer().append(strings[5]).append(" ").append(puzzle + 1).toString(), GRID_X, 12, Graphics.LEFT | Graphics.TOP);
		textRenderer.drawString(g, TimeFormat.format(seconds(), false), GRID_X + 9 * CELL, 12, Graphics.RIGHT | Graphics.TOP);
		// The level's label is string 23 plus the difficulty.
		textRenderer.drawString(g, strings[23 + GameMIDlet.difficulty], 120, GRID_Y + 9 * CELL + 12, Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < 81; i++)
		{
			int x = GRID_X + i % 9 * CELL, y = GRID_Y + i / 9 * CELL;
			// A repeat shows red over the given shade; given cells are never marked.
			g.setColor(marked(i) ? REPEAT_COLOR : given[i] ? GIVEN_COLOR : 0xffffff);
			g.fillRect(x, y, CELL, CELL);
			if (cells[i] != 0)
			{
				char digit = (char) ('0' + cells[i]);
				// Centres the digit in its cell using the font's width and height.
				textRenderer.drawChar(g, digit, x + ((CELL - textRenderer.stringWidth(new char[] {digit})) >> 1), y + ((CELL - textRenderer.height) >> 1));
			}
		}
		// Ten lines each way; every third is black and 2 pixels wide to outline the boxes.
		for (int i = 0; i <= 9; i++)
		{
			g.setColor(i % 3 == 0 ? 0x000000 : 0x999999);
			g.fillRect(GRID_X + i * CELL, GRID_Y, i % 3 == 0 ? 2 : 1, 9 * CELL + 1);
			g.fillRect(GRID_X, GRID_Y + i * CELL, 9 * CELL + 1, i % 3 == 0 ? 2 : 1);
		}
		g.setColor(CURSOR_COLOR);
		// Two nested rectangles inside the cursor's cell make a 2-pixel outline clear of the grid
		// lines.
		g.drawRect(GRID_X + cursor % 9 * CELL + 1, GRID_Y + cursor / 9 * CELL + 1, CELL - 2, CELL - 2);
		g.drawRect(GRID_X + cursor % 9 * CELL + 2, GRID_Y + cursor / 9 * CELL + 2, CELL - 4, CELL - 4);
	}
}
