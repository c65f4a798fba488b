/*
 * Posted for onConnectionError; dismisses the progress indicator and shows a long toast about the
 * internet connection, leaving the view state unchanged.
 */
package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

final class ConnectionProblemMessage implements Runnable {
	final NumberSignUpCallback owner;
	
	ConnectionProblemMessage(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_problem_with_internet_connection),
			Toast.LENGTH_LONG).show();
	}
}
