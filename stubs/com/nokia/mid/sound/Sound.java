package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia tone player, which MicroEmulator lacks (a device's sound hardware): it
 * keeps its state and gain and plays nothing. No resource of the game is a tone.
 */
public final class Sound {
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	public static final int SOUND_UNINITIALIZED = 3;
	private int state = SOUND_STOPPED;
	private int gain;
	
	/**
	 * The data and type are ignored here; Nokia's Sound builds its tone from them.
	 */
	public Sound(byte[] data, int type)
	{
	}
	
	public void setGain(int gain)
	{
		this.gain = gain;
	}
	
	public void play(int loop)
	{
		state = SOUND_PLAYING;
	}
	
	public void stop()
	{
		state = SOUND_STOPPED;
	}
	
	public int getState()
	{
		return state;
	}
	
	public void release()
	{
		state = SOUND_UNINITIALIZED;
	}
}
