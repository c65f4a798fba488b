/*
 * Posted for onNumberUnavailable; dismisses progress, shows a long toast about too many SMS
 * requests from this device, then opens the create-number confirmation dialog for the same number
 * so registration can be retried with "-2".
 */
package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.registration.signup.data.RegistrationNumber;

final class TooManySmsRequestsTask implements Runnable {
	final NumberSignUpCallback owner;
	
	final RegistrationNumber number;
	
	TooManySmsRequestsTask(NumberSignUpCallback owner, RegistrationNumber number) {
		this.owner = owner;
		this.number = number;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_too_many_sms_request_from_the_same_device),
			Toast.LENGTH_LONG).show();
		owner.fragment.showCreateNumberDialog(number);
	}
}
