/*
 * Handles the Next button on the id registration form. It checks the fields in a fixed order:
 * username, password, matching confirmation, then email. Each check runs only if every earlier one
 * passed, so one tap shows at most one toast. When all checks pass, the input goes to the
 * requester as a sign-up.
 */
package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.view.View;

import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.util.EmailValidator;

import betlic.fortis.yungo.R;

final class NextClickListener implements View.OnClickListener {


	@Override
	public final void onClick(View v) {
		// The keyboard is hidden first so it does not cover the toasts.
		fragment.hideKeyboard();
		
		String login = fragment.loginField.getText().toString();
		String password = fragment.passwordField.getText().toString();
		String passwordConf = fragment.passwordConfirmField.getText().toString();
		String email = fragment.emailField.getText().toString();
		RegistrationParameters input = new RegistrationParameters(login, password, passwordConf, email);
		boolean valid = true;
		// The result is a string resource id; only set_username_msg_username_correct counts as
		// valid, and any other id is turned into the toast text by getErrorMessage.
		int validationResult = RegistrationFragment.extractCountryCode(input.userName);
		boolean loginIsValid = validationResult == R.string.set_username_msg_username_correct;
		if (!loginIsValid) fragment.showToast(fragment.getErrorMessage(validationResult));
		valid &= loginIsValid;
		
		// the password is checked only for a valid login
		boolean passwordValid = loginIsValid && fragment.validatePassword(input.password, true);
		
		valid &= passwordValid;
		
		if (passwordValid) {
			boolean passwordsMatch = input.password.equals(input.confirmPassword);
			if (!passwordsMatch) fragment.showToast(fragment.getString(R.string.registration_password_not_match));
			valid &= passwordsMatch;
		}
		// Example: valid login and password, confirmation differs: the mismatch toast shows, valid
		// turns false, and the email is never checked.
		if (valid) {
			boolean validEmail = EmailValidator.isValid(input.email);
			if (!validEmail) fragment.showToast(fragment.getString(R.string.registration_invalid_email));
			valid &= validEmail;
		}
		// The result is stored on the parameters, and the sign-up below runs only when that stored
		// flag is true.
		input.setValid(valid);
		if (input.valid) {
			// A new, empty RegistrationNumber goes with each request; replies come back through
			// UsernameSignUpCallback.
			fragment.registrationController.signUpByNumber(input, new RegistrationNumber());
		}
	
	}
	
	final RegistrationFragment fragment;

	NextClickListener(@NonNull RegistrationFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
}
