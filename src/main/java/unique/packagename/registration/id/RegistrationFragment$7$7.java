package unique.packagename.registration.id;

import android.support.annotation.NonNull;

/**
 * Closes the logging-in progress dialog that RegistrationFragment$7$8 showed, if it is still open.
 */
final class RegistrationFragment$7$7 implements Runnable {

	@Override
	public final void run() {
		if (outer.progressDialog != null && outer.progressDialog.isShowing()) {
			outer.progressDialog.dismiss();
		}
		outer.progressDialog = null;
	}

	final RegistrationFragment$7 outer;

	RegistrationFragment$7$7(@NonNull RegistrationFragment$7 outer) {
		super();
		this.outer = outer;
	}

}
