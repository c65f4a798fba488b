/*
 * Runnable posted by UsernameSignUpCallback when a request starts. It shows a progress dialog with
 * a logging-in message.
 */
package unique.packagename.registration.id;

import android.app.ProgressDialog;
import android.support.annotation.NonNull;

import betlic.fortis.yungo.R;

final class LoggingInProgressTask implements Runnable {

	@Override
	public final void run() {
		// The dialog is stored on the callback so the task posted at request end can reach it.
		outer.progressDialog = ProgressDialog.show(outer.fragment.activity, outer.fragment.getText(R.string.profile_progress_title),
				outer.fragment.getText(R.string.registration_loging_in));
	}
	
	final UsernameSignUpCallback outer;

	LoggingInProgressTask(@NonNull UsernameSignUpCallback outer) {
		super();
		this.outer = outer;
	}
	
}
