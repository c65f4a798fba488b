/*
 * Android side of the SIP stack's audio hooks. Incoming-call ringing goes to a RingtoneThread,
 * which takes its sound and vibration from the caller's policy or from the global policy. Dial
 * tone, hold music and the long beep loop bundled raw resources on the voice-call stream through
 * one shared MediaPlayer field. The short beep and the message-sent sound use their own players.
 * playUri and releasePlayer are the common player helpers, and RingtoneThread calls them too.
 */
package unique.packagename.sip;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;
import com.jalvatra.sip.SipUri;

import java.io.IOException;

import unique.packagename.VippieApplication;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.settings.preference.VibrationPreference;

public final class SipAudioManager extends com.jalvatra.sip.BaseAudioManager {
	protected AudioManager audioManager;
	protected Vibrator vibrator;
	/**
	 * After startRingtone both fields hold the same thread. stopRingtone clears only
	 * ringtoneThread and stopActiveRingtone clears only activeThread, and each of them stops the
	 * thread it holds.
	 */
	protected RingtoneThread activeThread;
	protected RingtoneThread ringtoneThread;
	protected Context context;
	/**
	 * Dial tone, hold music and the long beep all use this field. A start call does nothing while
	 * any of them holds the player, and any stop call ends whichever one is playing.
	 */
	protected MediaPlayer player;

	public SipAudioManager(Context context) {
		this.context = context;
		audioManager = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE));
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public final void startRingtone(SipUri uri) {
		// A repeated call while ringing is ignored until stopRingtone clears the field.
		if (ringtoneThread == null) {
			new StringBuilder(
					"SipAudioManager: is default vippie ringtone enabled?: ")
					.append(VippieApplication.getPreferences().isDefaultRingtoneEnabled());
			Logger.debug();
			PolicyDao policyDao = new PolicyDao();
			Policy policy = policyDao.loadPolicy(uri.user,
					0);

			VibrationPreference.Type callVibrateType;
			Uri sound = null;

			// A muted policy overrides custom settings: sound stays null, so RingtoneThread skips
			// playback, and vibration is off.
			if (policy.isMuted()) {
				callVibrateType = VibrationPreference.Type.TYPE_OFF;
			} else if (policy.enableCustomNotification) {
				sound = Policy.parseUri(policy.callRingtone);
				callVibrateType = policy.callVibrateType;
			} else {
				Policy globalPolicy = policyDao.loadPolicy(
						"settings_global", 0);
				sound = Policy.parseUri(globalPolicy.callRingtone);
				callVibrateType = globalPolicy.callVibrateType;
			}

			ringtoneThread = new RingtoneThread(this, sound, callVibrateType);
			ringtoneThread.start();
			activeThread = ringtoneThread;
		}
	}

	@Override
	public final void stopRingtone() {
		if (ringtoneThread != null) {
			ringtoneThread.stopRinging();
			ringtoneThread = null;
		}
	}

	@Override
	public final synchronized void stopActiveRingtone() {
		if (activeThread != null) {
			activeThread.stopRinging();
			activeThread = null;
		}
	}

	private MediaPlayer startRawPlayer(int resId) {
		// Builds a looping player at volume 0.8 on the voice-call stream. On IOException it
		// releases the player and returns null, which leaves the caller's field null so that a
		// later start can try again.
		final float volume = 0.8f;
		MediaPlayer mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		try {
			mp.setDataSource(context, rawResourceUri(resId));
			mp.prepare();
			mp.setVolume(volume, volume);
			mp.setLooping(true);
			mp.start();
		} catch (IOException e) {
			Logger.error(e);
			mp.release();
			mp = null;
		}
		return mp;
	}

	@Override
	public final synchronized void startDialTone() {
		Logger.debug();
		if (player == null) {
			player = startRawPlayer(R.raw.dialing);
		}
	}

	private Uri rawResourceUri(int res) {
		return Uri.parse(String.format("android.resource://%s/%d",
				context.getPackageName(), res));
	}

	@Override
	public final synchronized void stopDialTone() {
		Logger.debug();
		if (player != null) {
			try {
				player.stop();
				player.release();
				player = null;
			} catch (Exception e) {
				// ignored
				releasePlayer(player);
				player = null;
			}
		}
	}

	@Override
	public final void startHoldMusic() {
		if (player == null) {
			player = startRawPlayer(R.raw.onhold);
		}
	}

	@Override
	public final void stopHoldMusic() {
		if (player != null) {
			try {
				player.stop();
				player.release();
				player = null;
			} catch (Exception e) {
				Logger.error("Smth is wrong with stop play music on hold", e);
				releasePlayer(player);
				player = null;
			}
		}
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void playMessageSent() {
		Uri notification = rawResourceUri(R.raw.sent_sms);
		Ringtone r = null;
		// Falls back to the default notification sound when the bundled sound yields no Ringtone;
		// if neither yields one, nothing plays.
		if (notification != null) {
			r = RingtoneManager.getRingtone(context, notification);
			if (r == null) {
				Uri notificationUri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				r = RingtoneManager.getRingtone(context, notificationUri);
			}
		}
		if (r != null) {
			r.play();
		}
	}

	@Override
	public final void playShortBeep() {
		// The non-looping player releases itself when it completes, so the returned reference is
		// dropped.
		playUri(rawResourceUri(R.raw.beepbeep1s),
				AudioManager.STREAM_VOICE_CALL, false);
	}

	@Override
	public final void startLongBeep() {
		Logger.debug();
		if (player == null) {
			player = startRawPlayer(R.raw.beepbeep4s);
		}
	}

	@Override
	public final void stopLongBeep() {
		Logger.debug();
		if (player != null) {
			try {
				player.stop();

				player.release();
				player = null;
			} catch (Exception e) {
				// ignored
				releasePlayer(player);
				player = null;
			}
		}
	}

	final MediaPlayer playUri(final Uri uri, final int stream,
			final boolean looping) {
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			new StringBuilder("SipAudioManager playing with media player: ").append(uri);
			Logger.debug();
			mp.setDataSource(context, uri);
			mp.setAudioStreamType(stream);
			// Only non-looping players release themselves on completion, so the caller must
			// release looping ones, as RingtoneThread does.
			mp.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							if (!looping) {
								Logger.debug();
								SipAudioManager.releasePlayer(player);
							}
						}
					});
			mp.prepare();
			mp.start();
			// Looping is applied after start(), and any exception during this setup sends the
			// player through releasePlayer.
			mp.setLooping(looping);
		} catch (Exception e) {
			Logger.warn();
			SipAudioManager.releasePlayer(mp);
		}
		return mp;
	}

	static void releasePlayer(MediaPlayer player) {
		// stop and release sit in separate try blocks, so a stop that throws, for example on a
		// player in the wrong state, still lets release run; a null player is skipped.
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				new StringBuilder(
						"SipAudioManager error stoping media player: ")
						.append(e);
				Logger.warn();
			}
			try {
				player.release();
			} catch (Exception e) {
				new StringBuilder(
						"SipAudioManager error releasing media player: ")
						.append(e);
				Logger.warn();
			}
		}
	}
}
