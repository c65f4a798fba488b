/*
 * Sends a VoicemailInfo to VoicemailManager.updateVoicemail in the background. On the UI thread it
 * then reports any failure, clears the fragment's pending-change flag and refreshes which
 * preferences are enabled. finishOnSave decides whether the activity is closed after the save.
 */
package unique.packagename.settings;

import android.app.Activity;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.features.voicemail.VoicemailInfo;
import unique.packagename.features.voicemail.VoicemailManager;

final class VoicemailSaveTask extends VoicemailTask {

	private VoicemailInfo settings;
	private boolean saveSucceeded;
	private boolean finishOnSave;

	public VoicemailSaveTask(final VoicemailSettingsFragment voicemailSettingsFragment, final Activity activity,
			final VoicemailInfo settings, final String title, final String message, final boolean finishOnSave) {
		super(voicemailSettingsFragment, activity, title, message);
		this.settings = settings;
		this.finishOnSave = finishOnSave;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		saveSucceeded = VoicemailManager.updateVoicemail(settings);
		return null;
	}

	/**
	 * Cancelling, for example by dismissing the progress dialog, closes the activity. finish must
	 * run before super, because the base class then sets activity to null.
	 */
	@Override
	protected final void onCancelled() {
		activity.finish();
		super.onCancelled();
	}

	@Override
	protected final void onTaskComplete() {
		if (!saveSucceeded) {
			Toast.makeText(activity, R.string.voicemail_error_saving_settings, Toast.LENGTH_LONG).show();
		}
		// The flag is reset even after a failed save, so the next saveSettings call proceeds only
		// after another change is marked.
		fragment.settingsChanged = false;

		if (finishOnSave) {
			activity.finish();
		}

		fragment.updateEnabledState();
	}
}
