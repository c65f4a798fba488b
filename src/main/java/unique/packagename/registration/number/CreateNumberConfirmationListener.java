/*
 * Dialog listener behind showCreateNumberDialog: the argument variant starts registration for the
 * stored number with the string "-2" and the fragment's updatingNumber flag, then cancels the
 * dialog, while the no-argument variant does nothing.
 */
package unique.packagename.registration.number;

import android.content.DialogInterface;

import unique.packagename.registration.DialogResultListener;
import unique.packagename.registration.signup.data.RegistrationNumber;

final class CreateNumberConfirmationListener implements DialogResultListener {
	final RegistrationFragment fragment;
	
	final RegistrationNumber number;
	
	CreateNumberConfirmationListener(RegistrationFragment fragment, RegistrationNumber number) {
		this.fragment = fragment;
	    this.number = number;
	}
	
	public final void onDialogActionWithArgs(DialogInterface dialog, Object[] args) {
		fragment.presenter.startRegistration(number, "-2", fragment.updatingNumber);
		dialog.cancel();
	}
	
	public void onDialogAction(DialogInterface dialog) {}
}
