/*
 * Rings for an incoming call. start() begins vibration unless the ringer is silent. run() plays
 * the ringtone through the owner's playUri, then polls the ringer mode every 100 ms until
 * stopRinging clears the flag, and it retries playback when the mode turns normal and no player
 * exists. On exit it releases the player and cancels the owner's vibrator.
 */
package unique.packagename.sip;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.jalvatra.log.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.settings.preference.VibrationPreference;

final class RingtoneThread extends Thread {
	final SipAudioManager owner;
	/**
	 * This is volatile so that the polling loop in run sees a write made by stopRinging on another
	 * thread.
	 */
	private volatile boolean running = false;
	private Uri ringtoneUri = null;
	private MediaPlayer player = null;
	private VibrationPreference.Type vibrationType;

	public RingtoneThread(SipAudioManager owner, Uri ringtoneUri, @NonNull VibrationPreference.Type vibrationType) {
		this.owner = owner;
		this.ringtoneUri = ringtoneUri;
		this.vibrationType = vibrationType;
	}

	public synchronized final void stopRinging() {
		running = false;
	}

	@Override
	public synchronized final void start() {
		// The flag is set before super.start() so that run finds it true; if stopRinging wins the
		// race, run only cancels the vibration.
		running = true;
		if (owner.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			owner.vibrator.vibrate(vibrationType.getVibrationTime(), 0);
		}
		super.start();
	}

	@Override
	public final void run() {
		int prevRingerMode;
		if (running) {
			prevRingerMode = owner.audioManager.getRingerMode();
			playRingtone();
			while (running) {
				// Exceptions restart only the inner loop, so the thread leaves only after running
				// becomes false.
				try {
					while (running) {
						Thread.sleep(100);
						int currentRingerMode = owner.audioManager.getRingerMode();
						if (prevRingerMode != currentRingerMode) {
							if (currentRingerMode == AudioManager.RINGER_MODE_NORMAL) {
								playRingtone();
							}
							prevRingerMode = currentRingerMode;
						}
					}
				} catch (IllegalStateException e1) {
					Logger.error(e1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (this.player != null) {
				this.player.release();
				this.player = null;
			}
			if (owner.vibrator != null) {
				owner.vibrator.cancel();
			}
		} else if (owner.vibrator != null) {
			owner.vibrator.cancel();
		}
	}

	private void playRingtone() {
		if (ringtoneUri != null && player == null) {
			int stream = VippieApplication.getPreferences().isRingtoneOnVoiceCallStream() ?
					AudioManager.STREAM_VOICE_CALL :
					AudioManager.STREAM_RING;
			player = owner.playUri(ringtoneUri, stream, true);
		}
	}
}
