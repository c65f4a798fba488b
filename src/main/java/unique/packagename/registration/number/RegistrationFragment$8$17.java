package unique.packagename.registration.number;

import unique.packagename.registration.signup.data.RegistrationNumber;

/**
 * Dismisses progress, then offers the create-number dialog for the given number.
 */
final class RegistrationFragment$8$17 implements Runnable {
	final RegistrationFragment$8 owner;

	final RegistrationNumber number;
	
	RegistrationFragment$8$17(RegistrationFragment$8 owner, RegistrationNumber number) {
		this.owner = owner;
		this.number = number;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		owner.fragment.showCreateNumberDialog(number);
	}
}
