/*
 * Posted for onEmptyCredentials; dismisses progress and shows a long toast with a fixed English
 * text rather than a string resource.
 */
package unique.packagename.registration.number;

import android.widget.Toast;

final class BadlyDeactivatedAccountMessage implements Runnable {
	final NumberSignUpCallback owner;
	
	BadlyDeactivatedAccountMessage(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, "Badly deactivated account error",
			Toast.LENGTH_LONG).show();
	}
}
