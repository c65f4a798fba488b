/*
 * Handles the register button: it normalizes the typed number, builds a RegistrationNumber from
 * the selected country and the normalized digits, and, if the length check passes, asks the user
 * in a dialog to confirm the number before any registration starts. Confirming goes through
 * SmsConfirmationListener, which starts registration, and the same number is also bound to the
 * callback button. A number that fails the check only gets an error on the phone field.
 */
package unique.packagename.registration.number;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import unique.packagename.registration.Country;
import unique.packagename.registration.DialogResultListener;
import unique.packagename.registration.CloseClickListener;
import unique.packagename.registration.OptionClickListener;
import unique.packagename.sip.SipPhoneNumbers;
import unique.packagename.registration.signup.data.RegistrationNumber;

final class RegisterClickListener implements View.OnClickListener {
	final RegistrationFragment fragment;
	
	RegisterClickListener(RegistrationFragment fragment) {
		this.fragment = fragment;
	}
	
	public final void onClick(View v) {
		fragment.hideKeyboard();

		// If checkNumberCountry returns a country for the typed text, that country is selected and
		// the field is rewritten in local form, so the later getFullNumber call works against the
		// new selection.
		Country number = fragment.checkNumberCountry(fragment.getPhoneText());
		if ( number != null) {
			fragment.selectCountry(number.getPrefixInner(), true);
			fragment.phoneNumberField.setText(SipPhoneNumbers.toLocalNumber(fragment.getPhoneText(), String.valueOf(number.countryCode)));
		}

		fragment.phoneNumberField.clearFocus();

		final String countryIso = fragment.getSelectedCountryIso();
		String countryCode = fragment.getSelectedCountryCode();
		String fullNumber = fragment.getFullNumber();

		final RegistrationNumber registrationNumber = new RegistrationNumber(countryIso, countryCode, fullNumber);
		// extractCountryCode only checks that the normalized number has 5 to 15 characters.
		if (fragment.extractCountryCode(registrationNumber.rawNumber)) {
			
			String formattedNumber = fragment.formatNumber(registrationNumber);
			
			Activity a = fragment.activity;
			DialogResultListener listener = new SmsConfirmationListener(fragment, registrationNumber);
			View dialogView = a.getLayoutInflater().inflate(R.layout.registration_dialog_sms_ask, null);
			TextView number_tv = (TextView) dialogView.findViewById(R.id.registration_dialog_sms_number);
			if (number_tv != null)
				number_tv.setText(formattedNumber);
	
			AlertDialog confirmationDialog = new AlertDialog.Builder(a, R.style.DialogTheme)
				.setView(dialogView)
				.setPositiveButton(a.getString(R.string.button_yes), new OptionClickListener(listener))
				.setNegativeButton(a.getString(R.string.button_no), new CloseClickListener(listener))
				.show();
				
			confirmationDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			
			// Rebound on each click that passes the length check, so the callback button uses the
			// number from the latest such click.
			fragment.callbackButton.setOnClickListener(new CallbackClickListener(fragment, registrationNumber));
		} else {
			EditText phoneField = fragment.phoneNumberField;
			phoneField.setError(phoneField.getContext().getString(R.string.registration_wrong_number_length));
		}
	}
}
