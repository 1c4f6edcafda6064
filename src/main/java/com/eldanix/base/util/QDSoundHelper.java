/*
 * Plays short sound assets through a SoundPool. The one-argument constructor loads NewMsg.mp3 for
 * one-shot playback with play(), and the two-argument constructor loads NewVideo.mp3 and starts it
 * looping as soon as loading finishes. stopAll stops and releases the pool, after which the helper
 * cannot play again. Failures are printed, not thrown, so a missing asset leaves soundID at 0.
 */
package com.eldanix.base.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

public class QDSoundHelper {

    public SoundPool mSound = null;
    public int soundID;

    public QDSoundHelper(Context context, int loop) {
        try {
            mSound = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd("NewVideo.mp3");
            if (fileDescriptor != null) {
                soundID = mSound.load(fileDescriptor, 1);
            }

            // Playback has to wait for the asynchronous load; the listener starts the endless loop
            // (loop count -1) once the sample is ready.
            mSound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    playRound();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public QDSoundHelper(Context context) {
        try {
            mSound = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd("NewMsg.mp3");
            if (fileDescriptor != null) {
                soundID = mSound.load(fileDescriptor, 1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void play() {
        try {
            // Loop count 0 plays the sample once at full volume and normal rate.
            mSound.play(soundID, 1.0f, 1.0f, 0, 0, 1.0f);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playRound() {
        try {
            mSound.play(soundID, 1.0f, 1.0f, 0, -1, 1.0f);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAll() {
        try {
            mSound.stop(soundID);
            mSound.release();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
