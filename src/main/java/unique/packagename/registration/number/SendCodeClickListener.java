/*
 * Handles the send-code button: a four-digit code from the verification field moves the view to
 * state 9, shows a progress dialog and asks the presenter to sign up with that code for the number
 * rebuilt from the current country and phone field. Any other input only sets an error on the code
 * field.
 */
package unique.packagename.registration.number;

import android.app.ProgressDialog;
import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.registration.InputValidator;
import unique.packagename.registration.signup.data.RegistrationNumber;

final class SendCodeClickListener implements View.OnClickListener {
	final RegistrationFragment fragment;
	
	SendCodeClickListener(RegistrationFragment fragment) {
		this.fragment = fragment;
	}
	
	public final void onClick(View v) {
		String verificationCode = fragment.verificationCodeField.getText().toString();
		if (InputValidator.isFourDigitCode(verificationCode)) {
			fragment.stateController.setState(9);
			
			// The number is rebuilt from the fields at click time rather than taken from the
			// earlier confirmation dialog, so edits made since then are used.
			final String countryIso = fragment.getSelectedCountryIso();
			String countryCode = fragment.getSelectedCountryCode();
			String fullNumber = fragment.getFullNumber();
			
			RegistrationNumber registrationNumber = new RegistrationNumber(countryIso, countryCode, fullNumber);
			fragment.progressDialog = ProgressDialog.show(fragment.activity, fragment.getText(R.string.profile_progress_title),
					  fragment.getText(R.string.please_wait));
			fragment.presenter.startSignUpWithCode(registrationNumber, verificationCode, fragment.updatingNumber);
		} else {
			fragment.verificationCodeField.setError(fragment.getText(R.string.registration_invalid_verification_code));
		}
	}
}
