/*
 * Posted for onInvalidCode; dismisses the progress indicator and shows a long toast saying the
 * authorisation code is wrong, leaving the entered code in place.
 */
package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

final class WrongCodeMessage implements Runnable {
	final NumberSignUpCallback owner;
	
	WrongCodeMessage(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_wrong_authorisation_code),
			Toast.LENGTH_LONG).show();
	}
}
