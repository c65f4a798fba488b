/*
 * Dialog result listener used by the email activation dialog. Both callbacks finish the
 * registration activity, and only the version with arguments also dismisses the dialog.
 */
package unique.packagename.registration.id;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

import unique.packagename.registration.DialogResultListener;

final class FinishActivityListener implements DialogResultListener {

	@Override
	public final void onDialogAction(DialogInterface dialog) {
		// The dialog is not dismissed here; it goes away with the finishing activity.
		fragment.activity.finish();
	}

	@Override
	public final void onDialogActionWithArgs(DialogInterface dialog, Object... args) {
		// The arguments are ignored; the activity is finished before the dialog is dismissed.
		fragment.activity.finish();
		dialog.dismiss();
	}
	
	final RegistrationFragment fragment;
	/**
	 * Holds the value passed as email, which EmailActivationDialogTask fills with the user name.
	 */
	final String email;
	final String password;

	FinishActivityListener(@NonNull RegistrationFragment fragment,
			String email, String password) {
		super();
		this.fragment = fragment;
		this.email = email;
		this.password = password;
	}
}
