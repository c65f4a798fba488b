/*
 * Posted for onNumberRegistered; dismisses the progress indicator and sets the view state
 * controller to state 2.
 */
package unique.packagename.registration.number;

final class SmsPendingTask implements Runnable {
	final NumberSignUpCallback owner;
	
	SmsPendingTask(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		owner.fragment.stateController.setState(2);
	}
}
