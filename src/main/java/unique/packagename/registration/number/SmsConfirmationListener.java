/*
 * Dialog listener behind the confirmation dialog opened by RegisterClickListener: the argument
 * variant starts registration for the stored number with the string "-1" and the updatingNumber
 * flag, stores a new progress dialog in fragment.progressDialog, and cancels the confirmation
 * dialog.
 */
package unique.packagename.registration.number;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import betlic.fortis.yungo.R;

import unique.packagename.registration.DialogResultListener;
import unique.packagename.registration.signup.data.RegistrationNumber;

final class SmsConfirmationListener implements DialogResultListener {
	final RegistrationFragment fragment;
	
	final RegistrationNumber number;
	
	SmsConfirmationListener(RegistrationFragment fragment, RegistrationNumber number) {
		this.fragment = fragment;
	    this.number = number;
	}
	
	public final void onDialogActionWithArgs(DialogInterface dialog, Object[] args) {
		this.fragment.presenter.startRegistration(number, "-1", fragment.updatingNumber);
		fragment.progressDialog = ProgressDialog.show(fragment.activity, fragment.getText(R.string.profile_progress_title),
			fragment.getText(R.string.please_wait));
		dialog.cancel();
	}
	
	public void onDialogAction(DialogInterface dialog) {}
}
