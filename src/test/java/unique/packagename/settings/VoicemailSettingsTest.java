package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Fragment;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import java.util.concurrent.locks.LockSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import betlic.fortis.yungo.R;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import unique.packagename.SipTestSupport;
import unique.packagename.http.BackendRule;

/**
 * The voicemail screen of the settings loads the account's voicemail state from vm.ashx;
 * turning it off there is saved to the backend, and the screen opened again shows it off.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailSettingsTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/** Opens Settings, then its voicemail header, and waits for the load from the backend. */
	private static VoicemailSettingsFragment openVoicemail() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingsScreensTest.clickHeader(settings, VoicemailSettingsFragment.class.getName());
		VoicemailSettingsFragment screen = null;
		for (Fragment f : settings.getFragmentManager().getFragments()) {
			if (f instanceof VoicemailSettingsFragment) {
				screen = (VoicemailSettingsFragment) f;
			}
		}
		final VoicemailSettingsFragment shown = screen;
		SipTestSupport.waitFor(() -> shown.voicemailTask == null);
		return shown;
	}

	@Test
	public void voicemailTurnedOffIsSavedAndLoadedAgain() throws Exception {
		// The device's player, which the greeting preference prepares with the greeting's address.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		server.signUp("PL", "48", "600100200");
		final VoicemailSettingsFragment screen = openVoicemail();
		CheckBoxPreference enable = (CheckBoxPreference) screen.findPreference("settings_key_voicemail_enable");
		assertTrue(enable.isChecked());
		assertTrue(screen.findPreference("settings_key_voicemail_record").isEnabled());

		ListView rows = (ListView) screen.getView().findViewById(android.R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) == enable) {
				rows.performItemClick(null, i, i);
			}
		}
		SipTestSupport.waitFor(() -> screen.voicemailTask == null);

		VoicemailSettingsFragment again = openVoicemail();
		assertFalse(((CheckBoxPreference) again.findPreference("settings_key_voicemail_enable")).isChecked());
		assertFalse(again.findPreference("settings_key_voicemail_record").isEnabled());
	}

	/** Presses the mic row's button, holds it while recording, slides it right and lets go. */
	@Test
	public void recordedGreetingIsUploadedThenDeleted() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		// The device: a microphone the app may use, and a mounted card the recording is written to.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A microphone hands its samples over as they come: 8000 Hz, 16 bits, one channel.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				LockSupport.parkNanos(sizeInBytes * 62_500L);
				return sizeInBytes;
			}
		});
		final String login = server.signUp("PL", "48", "600100200")[0];
		VoicemailSettingsFragment screen = openVoicemail();
		View mic = screen.getView().findViewById(R.id.greeting_voicemail_mic);
		long t = SystemClock.uptimeMillis();
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(300);
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 500, 10, 0));
		SipTestSupport.waitFor(() -> server.backend.greeting(login) != null);
		assertEquals("RIFF", new String(server.backend.greeting(login), 0, 4, "US-ASCII"));

		screen.getView().findViewById(R.id.greeting_voicemail_delete).performClick();
		SipTestSupport.waitFor(() -> server.backend.greeting(login) == null);
	}
}
