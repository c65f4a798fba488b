/*
 * Dialog listener for the feedback prompt opened by NumberSignUpCallback.onNumberInUse: it sends
 * the entered email together with the prepared number and the fragment's udid on a new
 * EmailThread, then cancels the dialog.
 */
package unique.packagename.registration.number;

import android.content.DialogInterface;

import unique.packagename.registration.DialogResultListener;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.flow.EmailThread;

final class FeedbackEmailListener implements DialogResultListener {
	final RegistrationFragment fragment;
	
	final RegistrationNumber number;
	
	FeedbackEmailListener(RegistrationFragment fragment, RegistrationNumber number) {
		this.fragment = fragment;
	    this.number = number;
	}
	
    public final void onDialogActionWithArgs(DialogInterface dialog, Object[] args) {
	    // args[0] must be a String, since the cast throws for any other type.
	    String userEmail = (String) args[0];
		EmailThread sendTask = new EmailThread(this.fragment.presenter, number.preparedNumber, this.fragment.udid, userEmail);
		sendTask.start();
		dialog.cancel();
	}

	public void onDialogAction(DialogInterface dialog) {}
}
