/*
 * Loads sounds into numbered slots and plays one at a time. load picks the backend by file
 * extension, taking bytes from ResourceLoader. .wav, .amr and .mid become realized media Players
 * (type 2), and .ott becomes a Nokia Sound tone (type 1). playingIndex tracks the one sound
 * treated as playing, and starting a sound stops that one first. releaseAll frees every slot and
 * restarts numbering.
 */
package sudoku.ui;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
	private static SoundManager instance;
	/**
	 * Slots run from 0 to MAX_SOUNDS, so each array holds 12 entries.
	 */
	private static final int MAX_SOUNDS = 11; // highest sound index
	private static Player[] players;
	private static Sound[] sounds;
	private static int[] types;
	/**
	 * count is the highest slot handed out, -1 when none; playingIndex is -1 when nothing is
	 * tracked as playing.
	 */
	private static int count, playingIndex = -1;
	private boolean enabled = true;
	public static int volume = 100;
	
	private SoundManager()
	{
		players = new Player[MAX_SOUNDS + 1];
		sounds = new Sound[MAX_SOUNDS + 1];
		types = new int[MAX_SOUNDS + 1];
		count = -1;
	}
	
	public static SoundManager getInstance()
	{
		if (instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}
	
	public final void play(int index)
	{
		playSound(index, false, false);
	}
	
	private void playSound(int index, boolean loop, boolean interruptLowerPriority)
	{
		if (index > MAX_SOUNDS || index == -1) return;
		if (!enabled) return;
		if (interruptLowerPriority)
		{
			updatePlaying();
			// With priority on, a still-playing sound in a higher slot blocks this request;
			// updatePlaying first clears playingIndex if that sound has ended.
			if (playingIndex > index)
			{
				// has a lower priority, ignore request
				return;
			}
		}
		// The tracked sound is stopped before this one starts.
		stopSound(playingIndex);
		switch (types[index])
		{
			case 1 : // Sound class
				{
					playingIndex = index;
					// Volume 0 to 100 is scaled to the 0 to 255 gain range: 100 gives 255 and 50
					// gives 127.
					sounds[index].setGain(SoundManager.volume * 255 / 100);
					// a loop count of 0 repeats the sound endlessly
					sounds[index].play(loop ? 0 : 1);
					break;
				}
			
			case 2 : // javax.microedition.media
				{
					
					VolumeControl vc = (VolumeControl) players[index].getControl("VolumeControl");
					if (vc != null)
					{
						// VolumeControl takes 0 to 100, so volume passes through unscaled.
						vc.setLevel(SoundManager.volume);
					}
					boolean played = false;
					int retries = 0;
					// Up to five attempts; if all fail, playingIndex stays -1 from the stopSound
					// call.
					while (!played && retries < 5)
					{
						try
						{
							players[index].start();
							playingIndex = index;
							played = true;
						}
						catch (MediaException err)
						{
							err.printStackTrace();
							retries++;
						}
					}
					break;
				}
			
		}
	}
	
	public static void stopSound(int index)
	{
		if (index > MAX_SOUNDS || index == -1) return;
		if (index < 0 || index > types.length) return;
		switch (types[index])
		{
			case 1 : // Sound class
				sounds[index].stop();
				break;
			case 2 : // javax.microedition.media.Player class
				boolean stopped = false;
				// Repeats until stop and deallocate both complete without an exception.
				while (!stopped)
				{
					try
					{
						players[index].stop();
						players[index].deallocate();
						stopped = true;
					}
					catch (Exception err)
					{
						err.printStackTrace();
					}
				}
				break;
		}
		// Cleared whatever the index was, even when it named a sound other than the tracked one.
		playingIndex = -1;
	}
	
	public static int load(String key)
	{
		// After twelve loads count is 11, and no further slot is given until releaseAll.
		if (count == MAX_SOUNDS) return -1;
		// The slot number advances before any check, so a null key or a failed load still uses up
		// a slot.
		count++;
		if (key == null) return -1;
		// The extension is compared in lower case, so .WAV matches .wav.
		String type = key.substring(key.lastIndexOf('.')).toLowerCase();
		if (type.equals(".wav") || type.equals(".amr") || type.equals(".mid"))
		{
			byte[] soundData = ResourceLoader.getInstance().getBytes(key);
			if (soundData != null)
			{
				try
				{
					Player player;
					ByteArrayInputStream soundDataStream = new ByteArrayInputStream(soundData);
					// The MIME type comes from the extension: .wav gives audio/x-wav, .amr gives
					// audio/amr, .mid gives audio/midi.
					player = Manager.createPlayer(soundDataStream, type.equals(".mid") ? "audio/midi" : type.equals(".wav") ? "audio/x-wav" : "audio/" + type.substring(1));
					player.realize();
					players[count] = player;
					types[count] = 2;
					return count;
				}
				catch (Exception err)
				{
					err.printStackTrace();
				}
			}
		}
		// A failed media load falls through here and, not matching .ott, returns -1.
		if (type.equals(".ott"))
		{
			byte[] soundData = ResourceLoader.getInstance().getBytes(key);
			if (soundData != null)
			{
				sounds[count] = new Sound(soundData, Sound.FORMAT_TONE);
				types[count] = 1;
				return count;
			}
		}
		return -1;
	}
	
	/**
	 * Clears playingIndex once the tracked sound is no longer playing, then returns it.
	 */
	private static int updatePlaying()
	{
		if (playingIndex != -1)
		{
			switch (types[playingIndex])
			{
				case 1 : // Sound
					{
						if (sounds[playingIndex].getState() != Sound.SOUND_PLAYING)
						{
							// has finished
							playingIndex = -1;
						}
						break;
					}
				
				case 2 : // Player
					{
						if (players[playingIndex].getState() != Player.STARTED)
						{
							// has finished
							playingIndex = -1;
						}
						break;
					}
				
			}
		}
		return playingIndex;
	}
	
	public final void stopAll()
	{
		for (int i = 0; i <= count; i++)
		{
			// stopSound also clears playingIndex on each call.
			stopSound(i);
		}
	}
	
	private static void releaseSound(int index)
	{
		switch (types[index])
		{
			case 1 : // Sound stop
				if (sounds[index] != null) sounds[index].release();
				break;
			
			case 2 : // Player
				if (players[index] != null) players[index].close();
				break;
		}
	}
	
	public final void releaseAll()
	{
		for (int i = 0; i <= count; i++)
		{
			releaseSound(i);
			// Type 0 makes later stop and release calls skip this slot's sound.
			types[i] = 0;
		}
		// Slot numbering restarts at 0 with the next load, and no closed player is left to stop.
		count = -1;
		playingIndex = -1;
	}
}
