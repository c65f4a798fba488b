/*
 * Posted for onCodeWrong; dismisses the progress indicator and shows a long toast about too many
 * authorisation attempts.
 */
package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

final class TooManyAttemptsMessage implements Runnable {
	final NumberSignUpCallback owner;
	
	TooManyAttemptsMessage(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_too_many_authorisation_attempts),
			Toast.LENGTH_LONG).show();
	}
}
