package com.selbetix.sdk.util.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.selbetix.sdk.util.Log;

import java.util.HashMap;

/**
 * One SoundPool per process, made by initSoundPool. Sounds are loaded from raw resources and
 * played by the caller's own ids; stopSound stops the stream played last.
 */
public class UtilSound {
	private static final String TAG = "UtilSound";
	private static final int MAX_STREAMS = 4;

	private static Context sContext = null;
	private static SoundPool sSoundPool = null;
	/** caller's sound id -> SoundPool's sample id */
	private static HashMap<Integer, Integer> sSoundMap = new HashMap<Integer, Integer>();
	private static int sStreamId = 0;

	public static void initSoundPool(Context context) {
		sContext = context;
		sSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	/** Load a raw resource under the caller's id; a later call with the same id replaces it
	 */
	public static void registerSound(int soundId, int resId) {
		sSoundMap.put(soundId, sSoundPool.load(sContext, resId, 1));
	}

	public static void playSound(int soundId) {
		play(soundId, 0);
	}

	/** Play until stopSound
	 */
	public static void playSoundByLoop(int soundId) {
		play(soundId, -1);
	}

	public static void stopSound() {
		if (sStreamId != 0) {
			sSoundPool.stop(sStreamId);
			sStreamId = 0;
		}
	}

	public static void releaseSoundPool() {
		sSoundPool.release();
		sSoundPool = null;
		sSoundMap.clear();
		sStreamId = 0;
	}

	private static void play(int soundId, int loop) {
		Integer sampleId = sSoundMap.get(soundId);
		if (sampleId == null) {
			Log.w(TAG, "sound " + soundId + " is not registered");
			return;
		}
		sStreamId = sSoundPool.play(sampleId, 1.0f, 1.0f, 1, loop, 1.0f);
	}
}
