/*
 * Click handler that RegisterClickListener attaches to the callback button once a number passes
 * the length check; each click opens the create-number confirmation dialog for that stored number.
 */
package unique.packagename.registration.number;

import android.view.View;

import unique.packagename.registration.signup.data.RegistrationNumber;

final class CallbackClickListener implements View.OnClickListener {
	final RegistrationFragment fragment;

	final RegistrationNumber number;
	
	CallbackClickListener(RegistrationFragment fragment, RegistrationNumber number) {
		this.fragment = fragment;
		this.number = number;
	}
	
	public void onClick(View v) {
		fragment.showCreateNumberDialog(number);
	}
}
