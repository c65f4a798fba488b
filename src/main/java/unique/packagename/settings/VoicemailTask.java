/*
 * Base for the voicemail load and save tasks. It shows a cancelable progress dialog from
 * construction until the task ends, and it cancels the task when that dialog is dismissed. On
 * completion it calls the subclass's onTaskComplete only if the activity is not finishing. It then
 * clears the fragment's voicemailTask slot and its own activity reference.
 */
package unique.packagename.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.jalvatra.logging.Logger;

abstract class VoicemailTask extends AsyncTask implements DialogInterface.OnDismissListener {

	ProgressDialog progressDialog;
	private String message;
	private String title;
	protected Activity activity;

	final VoicemailSettingsFragment fragment;

	public VoicemailTask(final VoicemailSettingsFragment optionsMainVoicemailActivity, final Activity activity1,
			final String title1, final String message1) {
		fragment = optionsMainVoicemailActivity;
		message = message1;
		title = title1;
		activity = activity1;
		// The dialog is already shown at construction, so onPreExecute finds progressDialog set
		// and creates no second one.
		showProgress(true);
	}

	/**
	 * Frees the fragment's slot so that another load or save can start. After activity is nulled,
	 * showProgress must not run, because it reads activity.
	 */
	private void clearReferences() {
		fragment.voicemailTask = null;
		activity = null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		showProgress(false);
		clearReferences();
	}

	@Override
	protected void onPostExecute(final Object param) {
		super.onPostExecute((Void)param);
		showProgress(false);
		// When the activity is finishing, onTaskComplete is skipped, so no toast or preference
		// update is applied to it.
		if (!activity.isFinishing()) {
			onTaskComplete();
		}
		clearReferences();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (message != null) {
			showProgress(true);
		}
	}

	protected abstract void onTaskComplete();

	/**
	 * Dismissing the dialog by any means, including showProgress(false), calls cancel(true). A
	 * user backing out of the dialog therefore interrupts the work and leads to onCancelled.
	 */
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		cancel(true);
	}

	/**
	 * Does nothing while the activity is finishing. Showing creates the dialog only once. Hiding
	 * dismisses it if it is visible and always forgets it, so the next show builds a new one.
	 */
	private void showProgress(final boolean show) {
		if (!activity.isFinishing()) {
			if (show) {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(activity, title, message);
					progressDialog.setCancelable(true);
					progressDialog.setOnDismissListener(this);
				}
			} else {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (final IllegalArgumentException illegalargumentexception) {
							Logger.error("VoicemailAsyncTask ", illegalargumentexception);
						}
					}
					progressDialog = null;
				}
			}
		}
	}
}
