package unique.packagename.settings;

import android.app.Activity;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.features.voicemail.VoicemailInfo;
import unique.packagename.features.voicemail.VoicemailManager;

/**
 * Sends the given VoicemailInfo through VoicemailManager.updateVoicemail and then refreshes the
 * fragment.
 */
final class VoicemailSaveTask extends VoicemailTask {

	private VoicemailInfo settings;
	private boolean saveSucceeded;
	private boolean finishOnSave;

	final VoicemailSettingsFragment fragment3;

	public VoicemailSaveTask(final VoicemailSettingsFragment voicemailSettingsFragment2, final Activity activity,
			final VoicemailInfo settings1, final String title3, final String message2, final boolean finishOnSave1) {
		super(voicemailSettingsFragment2, activity, title3, message2);
		fragment3 = voicemailSettingsFragment2;
		settings = settings1;
		finishOnSave = finishOnSave1;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		saveSucceeded = VoicemailManager.updateVoicemail(settings);
		return null;
	}

	@Override
	protected final void onCancelled() {
		// This must run before super.onCancelled, because the base class sets activity to null in
		// clearReferences.
		activity.finish();
		super.onCancelled();
	}

	@Override
	protected final void onTaskComplete() {
		if (!saveSucceeded) {
			Toast.makeText(activity, R.string.voicemail_error_saving_settings, Toast.LENGTH_LONG).show();
		}
		// Cleared even when the save failed, so the same change is not sent again until the next
		// edit.
		fragment3.settingsChanged = false;

		// False for saves triggered from the preference listeners.
		if (finishOnSave) {
			activity.finish();
		}

		fragment3.updateEnabledState();
	}
}
