package unique.packagename.registration.id;

import android.support.annotation.NonNull;

/**
 * Closes the logging-in progress dialog that LoggingInProgressTask showed, if it is still open.
 */
final class LoggingInProgressDismissTask implements Runnable {

	@Override
	public final void run() {
		if (outer.progressDialog != null && outer.progressDialog.isShowing()) {
			outer.progressDialog.dismiss();
		}
		outer.progressDialog = null;
	}

	final UsernameSignUpCallback outer;

	LoggingInProgressDismissTask(@NonNull UsernameSignUpCallback outer) {
		super();
		this.outer = outer;
	}

}
