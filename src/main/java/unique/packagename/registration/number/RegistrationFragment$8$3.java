package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

/**
 * Dismisses progress and shows the wrong-code message.
 */
final class RegistrationFragment$8$3 implements Runnable {
	final RegistrationFragment$8 owner;
	
	RegistrationFragment$8$3(RegistrationFragment$8 owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_wrong_authorisation_code),
			Toast.LENGTH_LONG).show();
	}
}
