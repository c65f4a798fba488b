/*
 * Posted for onCheckResult; a true result dismisses progress and sets state 2, while a false one
 * reopens the create-number dialog without dismissing progress first.
 */
package unique.packagename.registration.number;

import unique.packagename.registration.signup.data.RegistrationNumber;

final class SmsCheckResultTask implements Runnable {
	final NumberSignUpCallback owner;

	final Boolean smsState;

	final RegistrationNumber number;
	
	SmsCheckResultTask(NumberSignUpCallback owner, Boolean smsState, RegistrationNumber number) {
		this.owner = owner;
	    this.smsState = smsState;
		this.number = number;
	}
	
	public final void run() {
		if (smsState) {
			owner.fragment.dismissProgress();
			owner.fragment.stateController.setState(2);
		} else {
			owner.fragment.showCreateNumberDialog(number);
		}
	}
}
