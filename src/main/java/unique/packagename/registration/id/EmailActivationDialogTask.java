/*
 * Runnable posted by UsernameSignUpCallback after registration. It shows the email activation
 * dialog, whose result listener finishes the activity, and widens the dialog to the full screen
 * width.
 */
package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.view.ViewGroup.LayoutParams;

import unique.packagename.registration.EmailActivationDialog;
import unique.packagename.registration.signup.data.RegistrationParameters;

final class EmailActivationDialogTask implements Runnable {

	@Override
	public final void run() {
		// The userName and password go into FinishActivityListener's email and password slots, in
		// that order.
		EmailActivationDialog.buildEmailActivationDialog(outer.fragment.activity, 
				new FinishActivityListener(outer.fragment, parameters.userName, parameters.password))
		.show().getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	final UsernameSignUpCallback outer;
	final RegistrationParameters parameters;

	EmailActivationDialogTask(@NonNull UsernameSignUpCallback outer,
			RegistrationParameters parameters) {
		super();
		this.outer = outer;
		this.parameters = parameters;
	}
	
}
