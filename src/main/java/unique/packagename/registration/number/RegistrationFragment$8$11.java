package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

/**
 * Dismisses progress and shows the already-exists message.
 */
final class RegistrationFragment$8$11 implements Runnable {
	final RegistrationFragment$8 owner;
	
	RegistrationFragment$8$11(RegistrationFragment$8 owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_already_exist_number),
			Toast.LENGTH_LONG).show();
	}
}
