/*
 * Runnable posted by NumberSignUpCallback.onCredentialsReceived; when run it dismisses the
 * fragment's progress indicator, then hands the login, the code, an empty string and the number to
 * finishWithExistingAccount.
 */
package unique.packagename.registration.number;

import unique.packagename.registration.signup.data.RegistrationNumber;

final class AccountExistsTask implements Runnable {
	final NumberSignUpCallback owner;
	
	final String firstValue;
	
	final String secondValue;

	final RegistrationNumber number;
	
	AccountExistsTask(NumberSignUpCallback owner, String firstValue, String secondValue, RegistrationNumber number) {
		this.owner = owner;
	    this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.number = number;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		owner.fragment.finishWithExistingAccount(this.firstValue, secondValue, "", number);
	}
}
