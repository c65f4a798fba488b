package unique.packagename.registration.number;

import android.widget.Toast;

/**
 * Dismisses progress. The message is a literal string, not a resource.
 */
final class RegistrationFragment$8$14 implements Runnable {
	final RegistrationFragment$8 owner;
	
	RegistrationFragment$8$14(RegistrationFragment$8 owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, "Badly deactivated account error",
			Toast.LENGTH_LONG).show();
	}
}
