package unique.packagename.registration.number;

import unique.packagename.registration.signup.data.RegistrationNumber;

/**
 * Routes the SMS check result.
 */
final class RegistrationFragment$8$5 implements Runnable {
	final RegistrationFragment$8 owner;

	final Boolean smsState;

	final RegistrationNumber number;
	
	RegistrationFragment$8$5(RegistrationFragment$8 owner, Boolean smsState, RegistrationNumber number) {
		this.owner = owner;
	    this.smsState = smsState;
		this.number = number;
	}
	
	public final void run() {
		// smsState must not be null, because unboxing a null Boolean throws.
		if (smsState) {
			owner.fragment.dismissProgress();
			owner.fragment.stateController.setState(2);
		} else {
			owner.fragment.showCreateNumberDialog(number);
		}
	}
}
