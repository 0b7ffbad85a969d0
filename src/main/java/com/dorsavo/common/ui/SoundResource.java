/*
 * Holds a SoundPool and one sound id, and release unloads that sound.
 */
package com.dorsavo.common.ui;

import android.media.SoundPool;

public class SoundResource {
	SoundPool soundPool;//声明一个SoundPool
	int soundId;//将要播放的声音id
	
	public void release()
	{
		soundPool.unload(soundId);
	}
}
