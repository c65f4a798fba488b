/*
 * Posted for onRetryLater; dismisses the progress indicator and shows a long toast reporting a
 * wrong number.
 */
package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

final class WrongNumberMessage implements Runnable {
	final NumberSignUpCallback owner;
	
	WrongNumberMessage(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, R.string.registration_wrong_number, Toast.LENGTH_LONG)
			.show();
	}
}
