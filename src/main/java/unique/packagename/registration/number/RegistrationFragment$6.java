package unique.packagename.registration.number;

import android.view.View;

import unique.packagename.registration.signup.data.RegistrationNumber;

/**
 * Callback button handler. It reopens the create-number dialog for the number captured on the last
 * valid register click.
 */
final class RegistrationFragment$6 implements View.OnClickListener {
	final RegistrationFragment fragment;

	final RegistrationNumber number;
	
	RegistrationFragment$6(RegistrationFragment fragment, RegistrationNumber number) {
		this.fragment = fragment;
		this.number = number;
	}
	
	public void onClick(View v) {
		fragment.showCreateNumberDialog(number);
	}
}
