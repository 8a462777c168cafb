/*
 * Caches one prepared MediaPlayer per caller-chosen integer key in a static map shared by every
 * caller, so a sound is loaded once and replayed many times. A key must be loaded by either
 * initSound overload before playSoundByPlayer, stopSoundByPlayer or releaseSound act on it. Each
 * method returns 0 on success and -1 on any failure, including a duplicate or unknown key.
 * releaseSound frees the player and drops the key so it can be loaded again, and all players share
 * one error listener.
 */
package com.selbetix.sdk.service.misc;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.selbetix.sdk.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class SoundHelper {
    private static final String TAG = "SoundHelper";
    private static final boolean DEBUG = false;

    /**
     * Players are stored under the caller's resId, and the path overload also keys by resId even
     * though its audio comes from the path.
     */
    private static HashMap<Integer, MediaPlayer> mSoundMap = new HashMap<Integer, MediaPlayer>();


    public static int initSound(Context context, int resId) {
        Log.v(DEBUG, TAG, "initSound(), resId: " + resId);
        // A key already present returns -1 and leaves the existing player untouched, so -1 here
        // does not mean the sound is unavailable.
        if (!mSoundMap.containsKey(resId)) {
            try {
                AssetFileDescriptor soundFile = context.getResources().openRawResourceFd(resId);
                if (soundFile == null) {
                    return -1;
                }
                MediaPlayer player = new MediaPlayer();
                player.setOnErrorListener(mErrorListener);
                // The descriptor covers the whole package file, so the offset and length select
                // just this resource's bytes within it.
                player.setDataSource(soundFile.getFileDescriptor(),
                        soundFile.getStartOffset(),
                        soundFile.getLength());
                // MediaPlayer keeps its own reference after setDataSource returns, so the
                // descriptor can be closed before prepare.
                soundFile.close();
                // prepare blocks until the player reaches the Prepared state, which start later
                // requires.
                player.prepare();

                // The player is stored only after prepare succeeds, so the map holds only players
                // that were prepared.
                mSoundMap.put(resId, player);

            } catch (IOException io) {
                Log.w(TAG, "initSound failed:" + io);
                return -1;
            } catch (IllegalArgumentException ia) {
                Log.w(TAG, "initSound failed:" + ia);
                return -1;
            } catch (SecurityException se) {
                Log.w(TAG, "initSound failed:" + se);
                return -1;
            }
            return 0;
        } else {
            Log.v(DEBUG, TAG, "initSound: resId " + resId + " has already inited");
            return -1;
        }
    }

    public static int initSound(Context context, int resId, String pathFile) {
        Log.v(DEBUG, TAG, "initSound(), pathFile: " + pathFile);
        if (!mSoundMap.containsKey(resId)) {
            // load sound data into the MediaPlayer
            try {
                MediaPlayer player = new MediaPlayer();
                player.setOnErrorListener(mErrorListener);

                // Paths with this prefix are opened through a FileInputStream and passed by
                // descriptor; any other string goes to MediaPlayer as a path or URI.
                if (pathFile.startsWith("/mnt/gpdshare/")) {
                    File openFile = new File(pathFile);
                    FileInputStream inStream = new FileInputStream(openFile);
                    player.setDataSource(inStream.getFD());
                    // MediaPlayer keeps its own copy of the descriptor
                    inStream.close();
                } else {
                    player.setDataSource(pathFile);
                }
                player.prepare();

                mSoundMap.put(resId, player);

            } catch (IOException io) {
                Log.w(TAG, "initSound failed:" + io);
                return -1;
            } catch (IllegalArgumentException ia) {
                Log.w(TAG, "initSound failed:" + ia);
                return -1;
            } catch (SecurityException se) {
                Log.w(TAG, "initSound failed:" + se);
                return -1;
            }
            return 0;
        } else {
            Log.v(DEBUG, TAG, "initSound: resId " + resId + " has already inited");
            return -1;
        }
    }

    public static int playSoundByPlayer(int resId) {
        Log.v(DEBUG, TAG, "playSoundByPlayer(), resId: " + resId);

        if (mSoundMap.containsKey(resId)) {
            MediaPlayer player = mSoundMap.get(resId);
            try {
                // Rewinding first makes each call play from the start, including after an earlier
                // playback completed.
                player.seekTo(0);
                // After stopSoundByPlayer the player is in the Stopped state, so start throws
                // IllegalStateException, which is caught here and gives -1.
                player.start();
            } catch (Exception e) {
                Log.w(DEBUG, TAG, "playSound error: " + e);
                return -1;
            }
            return 0;
        } else {
            Log.v(DEBUG, TAG, "playSound: resId " + resId + " is not existed");
            return -1;
        }
    }

    public static int stopSoundByPlayer(int resId) {
        Log.v(DEBUG, TAG, "stopSound(), resId: " + resId);

        if (mSoundMap.containsKey(resId)) {
            MediaPlayer player = mSoundMap.get(resId);
            try {
                player.stop();
            } catch (Exception e) {
                Log.w(DEBUG, TAG, "stopSound error: " + e);
                return -1;
            }
            return 0;
        } else {
            Log.v(DEBUG, TAG, "stopSound: resId " + resId + " is not existed");
            return -1;
        }
    }

    public static int releaseSound(int resId) {
        Log.v(DEBUG, TAG, "releaseSound(), resId: " + resId);

        if (mSoundMap.containsKey(resId)) {
            MediaPlayer player = mSoundMap.get(resId);
            try {
                player.stop();
                player.release();

            } catch (Exception e) {
                Log.w(DEBUG, TAG, "releaseSound error: " + e);
                return -1;
            }
            // The key is removed only if stop and release both succeed; if either throws, the
            // entry stays in the map.
            mSoundMap.remove(resId);
            return 0;
        } else {
            Log.v(DEBUG, TAG, "releaseSound: resId " + resId + " is not existed");
            return -1;
        }
    }

    private static MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(final MediaPlayer player, final int what, final int extra) {
            Log.w(DEBUG, TAG, "onError: what=" + what + ", extra=" + extra);

            // reset returns the player to the Idle state and drops its data source, yet its map
            // entry remains.
            player.reset();

            // Returning false tells MediaPlayer the error was not handled, so it would then call a
            // completion listener, though none is set here.
            return false;
        }

    };
}
