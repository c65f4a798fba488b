package unique.packagename.registration.number;

/**
 * Dismisses progress and does nothing else.
 */
final class RegistrationFragment$8$1 implements Runnable {
	final RegistrationFragment$8 owner;
	
	RegistrationFragment$8$1(RegistrationFragment$8 owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
	}
}
