package unique.packagename.calling;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.jalvatra.sip.SipUri;

import java.util.HashSet;
import java.util.Set;

import unique.packagename.sip.SipAudioManager;

/**
 * Audio of the call screen: the audio route (earpiece or speaker), the microphone, the call's
 * audio mode and focus, and the ringing and dialing tones played by SipAudioManager.
 */
final class AppRTCAudioManager {

	enum AudioMode {
		ACTIVE, RINGING, DIALING, STOP
	}

	enum AudioDevice {
		SPEAKER_PHONE, EARPIECE
	}

	final AudioManager androidAudioManager;
	private final SipAudioManager tones;
	private final ConferenceStateListener listener;

	final Set<AudioDevice> audioDevices = new HashSet<AudioDevice>();
	AudioDevice selectedAudioDevice;
	boolean initialized = false;
	/**
	 * Speaker toggled before start(): start() then opens on the speaker.
	 */
	boolean speakerPending = false;
	/**
	 * While a GSM call is active no tone is played.
	 */
	boolean gsmCallActive = false;

	private int savedAudioMode = AudioManager.MODE_INVALID;
	private boolean savedSpeakerphone;
	private boolean savedMicrophoneMute;
	private boolean hasFocus = false;

	private AppRTCAudioManager(Context context, ConferenceStateListener listener) {
		this.androidAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.tones = new SipAudioManager(context);
		this.listener = listener;
		audioDevices.add(AudioDevice.SPEAKER_PHONE);
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			audioDevices.add(AudioDevice.EARPIECE);
		}
	}

	/**
	 * @param listener told whether the speaker is on each time the route changes
	 */
	static AppRTCAudioManager create(Context context, ConferenceStateListener listener) {
		return new AppRTCAudioManager(context, listener);
	}

	/**
	 * Saves the device's audio state and switches to the communication mode. A second start only
	 * changes the route.
	 */
	void start(Context context, boolean speakerOn) {
		if (!initialized) {
			savedAudioMode = androidAudioManager.getMode();
			savedSpeakerphone = androidAudioManager.isSpeakerphoneOn();
			savedMicrophoneMute = androidAudioManager.isMicrophoneMute();
			requestFocus();
			androidAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			initialized = true;
		}
		boolean speaker = speakerOn || speakerPending || !audioDevices.contains(AudioDevice.EARPIECE);
		speakerPending = false;
		setAudioDevice(speaker ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE);
	}

	/**
	 * Stops the tones and gives the device back the audio state saved by start().
	 */
	void close(Context context) {
		tones.stopRingtone();
		tones.stopDialTone();
		if (!initialized) {
			abandonFocus();
			return;
		}
		androidAudioManager.setSpeakerphoneOn(savedSpeakerphone);
		androidAudioManager.setMicrophoneMute(savedMicrophoneMute);
		androidAudioManager.setMode(savedAudioMode);
		abandonFocus();
		initialized = false;
	}

	/**
	 * Takes the call's audio mode and route back after a GSM call changed them.
	 */
	void restoreAudio() {
		if (initialized) {
			androidAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			setAudioDevice(selectedAudioDevice);
		}
	}

	void setMicrophoneMute(boolean on) {
		androidAudioManager.setMicrophoneMute(on);
	}

	void setAudioDevice(AudioDevice device) {
		selectedAudioDevice = device;
		boolean speakerOn = device == AudioDevice.SPEAKER_PHONE;
		androidAudioManager.setSpeakerphoneOn(speakerOn);
		listener.onConferenceChanged(speakerOn);
	}

	/**
	 * RINGING plays the ringtone for the caller, DIALING the dial tone; ACTIVE and STOP end both.
	 *
	 * @param createOwnFocus true when this call is the one heard, so it takes the audio focus
	 */
	void setAudioMode(AudioMode mode, boolean createOwnFocus, SipUri uri) {
		if (createOwnFocus) {
			requestFocus();
		}
		switch (mode) {
			case RINGING:
				if (!gsmCallActive) {
					tones.startRingtone(uri);
				}
				break;
			case DIALING:
				if (!gsmCallActive) {
					tones.startDialTone();
				}
				break;
			default:
				tones.stopRingtone();
				tones.stopDialTone();
				break;
		}
	}

	private void requestFocus() {
		if (!hasFocus) {
			hasFocus = androidAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
	}

	private void abandonFocus() {
		if (hasFocus) {
			androidAudioManager.abandonAudioFocus(null);
			hasFocus = false;
		}
	}
}
