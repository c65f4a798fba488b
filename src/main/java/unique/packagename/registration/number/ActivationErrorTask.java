/*
 * Posted for onRequestFailed; dismisses the fragment's progress indicator, then puts the view
 * state controller in state 2.
 */
package unique.packagename.registration.number;

final class ActivationErrorTask implements Runnable {
	final NumberSignUpCallback owner;
	
	ActivationErrorTask(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		owner.fragment.stateController.setState(2);
	}
}
