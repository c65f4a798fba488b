/*
 * Checks the email field of the id registration form with EmailValidator when the field loses
 * focus. It marks the field with an invalid-email error, or clears the mark when the address
 * passes.
 */
package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.util.EmailValidator;

final class EmailFocusListener implements android.view.View.OnFocusChangeListener {

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Only on focus loss, so a half-typed address is not flagged.
		if (!hasFocus) {
			String login = fragment.loginField.getText().toString();
			String password = fragment.passwordField.getText().toString();
			String passwordConf = fragment.passwordConfirmField.getText().toString();
			String email = fragment.emailField.getText().toString();
			// All four fields are read, but only the email is checked.
			RegistrationParameters parameters = new RegistrationParameters(login, password, passwordConf, email);
			boolean valid = EmailValidator.isValid(parameters.email);
			if (!valid) {
				fragment.emailField.setError(fragment.getString(R.string.registration_invalid_email));
			} else {
				// Clearing with null removes an earlier error once the address is valid.
				fragment.emailField.setError(null);
			}
		}
	
	}
	
	final RegistrationFragment fragment;

	EmailFocusListener(@NonNull RegistrationFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
}
