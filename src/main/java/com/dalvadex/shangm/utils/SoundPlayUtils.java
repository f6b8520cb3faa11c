/*
 * Holds one shared SoundPool that can play up to ten streams on the system stream. init loads
 * three raw effects into it only on the first call, and later calls keep the first context and
 * load nothing. play fires a sound once at one-tenth volume on both channels with no loop.
 */
package com.dalvadex.shangm.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dalvadex.shangm.R;

/**
 * 音效播放
 * 
 */
public class SoundPlayUtils {
	static Context mContext;
	public static SoundPool mSoundPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
	public static SoundPlayUtils soundPlayUtils;

	public static SoundPlayUtils init(Context mContext) {
		if (soundPlayUtils == null) {
			soundPlayUtils = new SoundPlayUtils();
			SoundPlayUtils.mContext = mContext;
			mSoundPlayer.load(mContext, R.raw.shake_audio, 1); // 摇晃音效
			mSoundPlayer.load(mContext, R.raw.super_surpise, 1);
			mSoundPlayer.load(mContext, R.raw.single_surprise, 1);
			return soundPlayUtils;
		} else {
			return soundPlayUtils;
		}
	}

	/**
	 * 播放音效
	 * 
	 * @param soundID
	 */
	public static void play(int soundID) {
		mSoundPlayer.play(soundID, 0.1f, 0.1f, 0, 0, 1);
	}
}
