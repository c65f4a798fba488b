/*
 * Wraps one MediaPlayer for the player screen. prepare loads a path and starts playing once
 * asynchronous preparation finishes, and switchSource resets the player for a new path.
 * startProgressUpdates fires a single listener tick 100 ms later, and the listener can re-arm it
 * to get a repeating progress loop. release must be the last call.
 */
package unique.packagename.features.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

class AudioPlayer {
	MediaPlayer mediaPlayer;
	private Timer progressTimer;
	PlaybackListener listener;
	private final static String TAG = AudioPlayer.class.getSimpleName();

	public final void seekToPercent(int progress) {
		final int duration = mediaPlayer.getDuration();
		// Maps a 0–100 bar value to milliseconds: duration 200000 and progress 25 give 5000000 /
		// 100 = 50000 ms, and playback then resumes from there.
		int dur = duration * progress;
		int seekTo = dur / 100;

		mediaPlayer.seekTo(seekTo);
		mediaPlayer.start();
	}

	final void switchSource(String mediaPath) {
		mediaPlayer.pause();
		// reset returns the player to its idle state, which setDataSource in prepare requires.
		mediaPlayer.reset();
		prepare(mediaPath);
	}

	AudioPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	final void startProgressUpdates() {

		if (listener != null) {
			if (progressTimer == null) {
				progressTimer = new Timer();
			}

			progressTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					listener.onProgress(mediaPlayer);
				}
			}, 100);
			listener.onPlaybackStarted(mediaPlayer);

		}

	}

	/** Stops the progress ticks and frees the player; it is not used afterwards. */
	final void release() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		mediaPlayer.release();
	}

	final void prepare(String mediaPath) {
		try {
			mediaPlayer.setDataSource(mediaPath);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					mediaPlayer.start();
				}
			});

		} catch (IOException e) {
			Log.e(TAG, "", e);
		}
	}
}
