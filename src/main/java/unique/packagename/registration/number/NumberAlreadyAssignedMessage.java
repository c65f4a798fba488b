/*
 * Posted for onAccountLocked; dismisses the progress indicator and shows a long toast saying the
 * number is already assigned.
 */
package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

final class NumberAlreadyAssignedMessage implements Runnable {
	final NumberSignUpCallback owner;
	
	NumberAlreadyAssignedMessage(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_already_assigned_number),
			Toast.LENGTH_LONG).show();
	}
}
