/*
 * Starts the program on its own thread, loads the shared texts, images, settings and statistics,
 * then alternates the menu and the board until running turns false, and saves settings and records
 * on the way out. Each screen goes through load, init or start, loop and unload, and all sounds
 * are released after each. Menu and game share state through fields here: nextAction 2 asks for a
 * game, and the puzzles table keeps each puzzle's rating, state, seconds and score beside the
 * solved totals. Each record store holds one record, written by writeRecord and read by
 * readRecord.
 */
package z.playw.sudoku;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import sudoku.ui.BitmapFont;
import sudoku.ui.GameScreen;
import sudoku.ui.NetworkRequest;
import sudoku.ui.ResourceLoader;
import sudoku.ui.Screen;
import sudoku.ui.SoundManager;
import sudoku.ui.SudokuCanvas;
import sudoku.ui.Utils;

/**
 * The program's start: runs the menu, and the game when the menu asks for it, on a thread of its
 * own, because a message box blocks its caller.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
	/**
	 * Statics the screens read directly; difficulty, effectsEnabled and musicEnabled persist in
	 * the "settings" store.
	 */
	public static String version = "";
	public static int difficulty = 0;
	public static boolean effectsEnabled = true;
	public static boolean musicEnabled = true;
	
	public String userName = "";
	public String[] onlineTexts, loadingStyles;
	public BitmapFont font;
	/**
	 * Per puzzle: rating 0-4, state (0 new, 1 solved, 2 in progress), seconds, score.
	 */
	public int[][] puzzles = new int[20][4];
	/**
	 * The menu sets 2 to have run open the board once the menu's loop ends.
	 */
	public int nextAction = 0;
	public boolean running = false;
	public boolean infoKeyEnabled = false, secretModeEnabled = false;
	public int gamesPlayed = 0, solvedCount = 0, totalScore = 0;
	public int uploadedScore = 0, uploadedScoreLevel = 0, scoreLevel = 0;
	public long uploadedScoreTime = 0, scoreTime = 0;
	public Image highlightImage, highlightEdgeImage;
	private Thread thread;
	
	protected final void startApp()
	{
		// startApp can run again after a pause, so the thread is created only once.
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}
	
	protected final void pauseApp()
	{
	}
	
	protected final void destroyApp(boolean unconditional)
	{
		// Exit through the platform saves as well; run saves the same way when its loop ends.
		saveSettings();
		saveRecords();
	}
	
	public final void run()
	{
		Display.getDisplay(this).setCurrent(Screen.display);
		version = getAppProperty("MIDlet-Version");
		// The ranking is on only when the descriptor has a Ranking-URL.
		NetworkRequest.onlineEnabled = getAppProperty("Ranking-URL") != null;
		font = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0x000000);
		Utils.loadTexts("onlineTexts.data");
		onlineTexts = Utils.texts;
		prepareTexts(onlineTexts);
		Utils.loadTexts("loading.data");
		loadingStyles = Utils.texts;
		highlightImage = ResourceLoader.getInstance().loadImage("highlight.png");
		highlightEdgeImage = ResourceLoader.getInstance().loadImage("highlightEdge.png");
		Utils.loadTexts("puzzles.data");
		// Ratings come from each puzzle line's first character; the other columns come from
		// loadStats.
		for (int i = 0; i < puzzles.length; i++) puzzles[i][0] = Utils.texts[i].charAt(0) - '0';
		loadSettings();
		loadStats();
		SudokuCanvas.infoText.append(getAppProperty("MIDlet-Name")).append('\n').append(getAppProperty("MIDlet-Vendor")).append('\n').append(version);
		Runtime runtime = Runtime.getRuntime();
		SudokuCanvas.alternateText.append(System.getProperty("microedition.platform")).append('\n').append(System.getProperty("microedition.locale")).append('\n').append(runtime.freeMemory()).append(" / ").append(runtime.totalMemory());
		
		SudokuCanvas menu = new SudokuCanvas(this);
		GameScreen game = new GameScreen(this);
		// 0 opens the menu at its start; after a solved game with the ranking online it is 15, and
		// it returns to 0 after each menu pass.
		int menuState = 0;
		running = true;
		while (running)
		{
			menu.load();
			menu.init(menuState);
			menu.loop();
			menu.unload();
			SoundManager.getInstance().releaseAll();
			menuState = 0;
			// nextAction is cleared before the game, so the next menu pass does not reopen the
			// board by itself.
			if (running && nextAction == 2)
			{
				// the menu's inGame resumes the saved game, else its puzzleIndex starts
				nextAction = 0;
				game.load();
				game.start(menu.puzzleIndex, menu.inGame);
				game.loop();
				game.unload();
				SoundManager.getInstance().releaseAll();
				// a solved puzzle with the ranking online sends its score and shows the table
				if (game.solved && NetworkRequest.onlineEnabled) menuState = 15;
			}
		}
		saveSettings();
		saveRecords();
		notifyDestroyed();
	}
	
	/**
	 * Turns the texts' '¬' marks into line breaks.
	 */
	public static void prepareTexts(String[] texts)
	{
		for (int i = 0; i < texts.length; i++) texts[i] = Utils.replace(texts[i], "¬", "\n");
	}
	
	public static boolean hasSavedGame(String name)
	{
		String[] stores = RecordStore.listRecordStores();
		// listRecordStores gives null when the MIDlet has no stores, hence the null check.
		for (int i = 0; stores != null && i < stores.length; i++)
		{
			if (stores[i].equals(name)) return true;
		}
		return false;
	}
	
	/**
	 * A plain frame: three rings when thick, one otherwise.
	 */
	public final void drawFrame(Graphics g, int x, int y, int w, int h, boolean thick)
	{
		// Resets the clip to the full 240x320 screen, since drawText narrows it.
		g.setClip(0, 0, 240, 320);
		g.setColor(0x663300);
		// Draws insets 2, 1 and 0 when thick, making three adjacent 1-pixel rings at the edge.
		for (int i = thick ? 2 : 0; i >= 0; i--) g.drawRect(x + i, y + i, w - 1 - (i << 1), h - 1 - (i << 1));
	}
	
	public final void saveSettings()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The field order must match loadSettings.
			out.writeUTF(userName);
			out.writeInt(difficulty);
			out.writeBoolean(effectsEnabled);
			out.writeBoolean(musicEnabled);
			writeRecord("settings", bytes.toByteArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void loadSettings()
	{
		try
		{
			DataInputStream in = readRecord("settings");
			// Without a store the defaults stay; a record that ends early stops reading with an
			// exception, keeping the fields already read.
			if (in == null) return;
			userName = in.readUTF();
			difficulty = in.readInt();
			effectsEnabled = in.readBoolean();
			musicEnabled = in.readBoolean();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void saveRecords()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Layout: gamesPlayed, then state, seconds and score per puzzle, then the totals and
			// the uploaded and last score data, in the order loadStats reads. Ratings are not
			// stored, since run reads them from puzzles.data.
			out.writeInt(gamesPlayed);
			for (int i = 0; i < puzzles.length; i++)
			{
				out.writeInt(puzzles[i][1]);
				out.writeInt(puzzles[i][2]);
				out.writeInt(puzzles[i][3]);
			}
			out.writeInt(solvedCount);
			out.writeInt(totalScore);
			out.writeInt(uploadedScore);
			out.writeLong(uploadedScoreTime);
			out.writeInt(uploadedScoreLevel);
			out.writeInt(scoreLevel);
			out.writeLong(scoreTime);
			writeRecord("records", bytes.toByteArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void loadStats()
	{
		try
		{
			DataInputStream in = readRecord("records");
			if (in == null) return;
			gamesPlayed = in.readInt();
			for (int i = 0; i < puzzles.length; i++)
			{
				puzzles[i][1] = in.readInt();
				puzzles[i][2] = in.readInt();
				puzzles[i][3] = in.readInt();
			}
			solvedCount = in.readInt();
			totalScore = in.readInt();
			uploadedScore = in.readInt();
			uploadedScoreTime = in.readLong();
			uploadedScoreLevel = in.readInt();
			scoreLevel = in.readInt();
			scoreTime = in.readLong();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps data as the one record of the store name.
	 */
	public static void writeRecord(String name, byte[] data) throws Exception
	{
		RecordStore store = RecordStore.openRecordStore(name, true);
		// A new store gets record id 1 from addRecord, and later writes replace that id, so
		// readRecord always reads id 1.
		if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
		else store.setRecord(1, data, 0, data.length);
		store.closeRecordStore();
	}
	
	/**
	 * The one record of the store name, or null when there is none.
	 */
	public static DataInputStream readRecord(String name) throws Exception
	{
		// Opening with create false throws for a missing store, so its existence is checked first.
		if (!hasSavedGame(name)) return null;
		RecordStore store = RecordStore.openRecordStore(name, false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(data));
	}
}
