/*
 * Posted for onUnexpectedResponse; it only dismisses the fragment's progress indicator.
 */
package unique.packagename.registration.number;

final class UnexpectedResponseTask implements Runnable {
	final NumberSignUpCallback owner;
	
	UnexpectedResponseTask(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
	}
}
