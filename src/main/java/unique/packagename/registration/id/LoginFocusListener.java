package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.registration.signup.data.RegistrationParameters;

/**
 * Focus handler for the login field.
 */
final class LoginFocusListener implements android.view.View.OnFocusChangeListener {

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// The first focus change while in state 3 moves to state 1 and passes type 2 to the host.
		// Later focus changes skip this.
		if (fragment.stateHelper.state == 3) {
			fragment.stateHelper.setState(1);
			fragment.listener.onStep(2);
		}
		// On losing focus the login is checked; a null error clears any earlier message on the
		// field.
		if (!hasFocus) {
			String login = fragment.loginField.getText().toString();
			String password = fragment.passwordField.getText().toString();
			String passwordConf = fragment.passwordConfirmField.getText().toString();
			String email = fragment.emailField.getText().toString();
			RegistrationParameters parameters = new RegistrationParameters(login, password, passwordConf, email);
			int checkCode = RegistrationFragment.extractCountryCode(parameters.userName);
			boolean valid = checkCode == R.string.set_username_msg_username_correct;
			if (!valid) {
				String errorMessage = fragment.getErrorMessage(checkCode);
				fragment.loginField.setError(errorMessage);
			} else {
				fragment.loginField.setError(null);
			}
		}
	
	}
	
	final RegistrationFragment fragment;

	LoginFocusListener(@NonNull RegistrationFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
}
