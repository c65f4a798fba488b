/*
 * Reacts to focus changes on the password field of the id registration form. On the first focus
 * change after setup, it moves the state switcher from 3 to 1 and tells the host onStep(2). When
 * the field loses focus, it checks the password and marks or clears an error on the field, without
 * a toast.
 */
package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.registration.signup.data.RegistrationParameters;

final class PasswordFocusListener implements android.view.View.OnFocusChangeListener {

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Runs on both gaining and losing focus; setting the state to 1 makes this fire only once
		// until the state is set back to 3, which onCreateView does.
		if (fragment.stateHelper.state == 3) {
			fragment.stateHelper.setState(1);
			fragment.listener.onStep(2);
		}
		if (!hasFocus) {
			String login = fragment.loginField.getText().toString();
			String password = fragment.passwordField.getText().toString();
			String passwordConf = fragment.passwordConfirmField.getText().toString();
			String email = fragment.emailField.getText().toString();
			RegistrationParameters parameters = new RegistrationParameters(login, password, passwordConf, email);
			// Passing false means no toast; the field error is the only feedback.
			boolean valid = fragment.validatePassword(parameters.password, false);
			if (!valid) {
				fragment.passwordField.setError(fragment.getString(R.string.registration_password_bad));
			} else {
				fragment.passwordField.setError(null);
			}
		}
	
	}
	
	final RegistrationFragment fragment;

	PasswordFocusListener(@NonNull RegistrationFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
}
