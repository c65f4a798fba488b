/*
 * Only dismisses the fragment's progress indicator; used by onServerError and onNumberLocked.
 */
package unique.packagename.registration.number;

final class ProgressDismissTask implements Runnable {
	final NumberSignUpCallback owner;
	
	ProgressDismissTask(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
	}
}
