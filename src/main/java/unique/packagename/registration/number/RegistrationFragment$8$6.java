package unique.packagename.registration.number;

/**
 * Dismisses progress and moves to state 2.
 */
final class RegistrationFragment$8$6 implements Runnable {
	final RegistrationFragment$8 owner;
	
	RegistrationFragment$8$6(RegistrationFragment$8 owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		owner.fragment.stateController.setState(2);
	}
}
