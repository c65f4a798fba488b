package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

/**
 * Dismisses progress and shows the too-many-attempts message.
 */
final class RegistrationFragment$8$4 implements Runnable {
	final RegistrationFragment$8 owner;
	
	RegistrationFragment$8$4(RegistrationFragment$8 owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_too_many_authorisation_attempts),
			Toast.LENGTH_LONG).show();
	}
}
