/*
 * Plays a bundled beep at low volume and vibrates the device. playBeepAndVibrate calls playBeep,
 * which builds a new MediaPlayer from a raw resource on each call, then asks the system vibrator
 * service for a 200 ms pulse.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.qd.teamwork.R;

import java.io.IOException;

/**
 * Manages beeps and vibrations.
 */
public final class BeepManager {

	public static final String tag = "c72";

	public final Context context;

	public BeepManager(Activity activity) {
		// Routes the activity's hardware volume keys to the music stream, the same stream the beep
		// plays on.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		context = activity.getApplicationContext();
	}

	public void setBeepEnabled(boolean isBeepEnabled) {
	}

	public synchronized void playBeepAndVibrate() {
		playBeep();

		Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200L);

	}

	/**
	 * Each player releases itself on completion or on error; on an IOException it is released at
	 * once and null is returned instead.
	 */
	public MediaPlayer playBeep() {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.release();
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.w(getTag(), "Failed to beep " + what + ", " + extra);
				mp.stop();
				mp.release();
				return true;
			}
		});

		try {
			final AssetFileDescriptor rawAsset = this.context.getResources()
					.openRawResourceFd(R.raw.zxing_beep);
			try {
				mediaPlayer.setDataSource(rawAsset.getFileDescriptor(),
						rawAsset.getStartOffset(), rawAsset.getLength());
			} finally {
				// MediaPlayer permits closing the descriptor once setDataSource has returned, so
				// the resource handle is not kept open during playback.
				rawAsset.close();
			}
			// Both channels play at one tenth of full volume.
			mediaPlayer.setVolume(0.10f, 0.10f);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException ioe) {
			Log.w(tag, ioe);
			mediaPlayer.release();
			return null;
		}

		return mediaPlayer;
	}

	public static String getTag() {
		return tag;
	}
}
