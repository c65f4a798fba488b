package unique.packagename.registration.number;

/**
 * Dismisses progress only.
 */
final class RegistrationFragment$8$19 implements Runnable {
	final RegistrationFragment$8 owner;
	
	RegistrationFragment$8$19(RegistrationFragment$8 owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
	}
}
