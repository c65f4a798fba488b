package unique.packagename.registration.id;

import android.app.ProgressDialog;
import android.support.annotation.NonNull;

import betlic.fortis.yungo.R;

/**
 * Shows the logging-in progress dialog.
 */
final class RegistrationFragment$7$8 implements Runnable {

	@Override
	public final void run() {
		// Stored on the callback object so other handlers can reach it.
		outer.progressDialog = ProgressDialog.show(outer.fragment.activity, outer.fragment.getText(R.string.profile_progress_title),
				outer.fragment.getText(R.string.registration_loging_in));
	}
	
	final RegistrationFragment$7 outer;

	RegistrationFragment$7$8(@NonNull RegistrationFragment$7 outer) {
		super();
		this.outer = outer;
	}
	
}
