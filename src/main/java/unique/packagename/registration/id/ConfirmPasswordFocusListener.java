/*
 * Checks on focus loss that the password and confirmation fields of the id registration form
 * match. The result is shown as an error on the confirmation field, and the error is cleared when
 * they match.
 */
package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.registration.signup.data.RegistrationParameters;

final class ConfirmPasswordFocusListener implements android.view.View.OnFocusChangeListener {

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Runs only when focus leaves the field, so typing does not flag the field before the user
		// is done.
		if (!hasFocus) {
			String login = fragment.loginField.getText().toString();
			String password = fragment.passwordField.getText().toString();
			String passwordConf = fragment.passwordConfirmField.getText().toString();
			String email = fragment.emailField.getText().toString();
			// All four fields are read into parameters, but only the password and its confirmation
			// are compared.
			RegistrationParameters parameters = new RegistrationParameters(login, password, passwordConf, email);
			// Exact, case-sensitive match; two empty fields count as matching.
			boolean valid = parameters.password.equals(parameters.confirmPassword);
			if (!valid) {
				fragment.passwordConfirmField.setError(fragment.getString(R.string.registration_password_not_match));
			} else {
				// A null error removes any earlier mark on the field.
				fragment.passwordConfirmField.setError(null);
			}
		}
	
	}
	
	final RegistrationFragment fragment;

	ConfirmPasswordFocusListener(@NonNull RegistrationFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
}
