/*
 * Posted for onDeviceBlocked; dismisses the progress indicator and shows a long toast saying the
 * number already exists.
 */
package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

final class NumberAlreadyExistsMessage implements Runnable {
	final NumberSignUpCallback owner;
	
	NumberAlreadyExistsMessage(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_already_exist_number),
			Toast.LENGTH_LONG).show();
	}
}
