/*
 * Posted for onNumberNotAllowed; after dismissing progress it reopens the create-number
 * confirmation dialog for the rejected number, whose confirmation starts registration with "-2".
 */
package unique.packagename.registration.number;

import unique.packagename.registration.signup.data.RegistrationNumber;

final class NumberNotAllowedTask implements Runnable {
	final NumberSignUpCallback owner;

	final RegistrationNumber number;
	
	NumberNotAllowedTask(NumberSignUpCallback owner, RegistrationNumber number) {
		this.owner = owner;
		this.number = number;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		owner.fragment.showCreateNumberDialog(number);
	}
}
