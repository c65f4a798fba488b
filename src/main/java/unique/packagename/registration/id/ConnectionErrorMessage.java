/*
 * Runnable posted by UsernameSignUpCallback that shows a long toast about a problem with the
 * internet connection, using the registration fragment's activity as context.
 */
package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.widget.Toast;

import betlic.fortis.yungo.R;

final class ConnectionErrorMessage implements Runnable {

	@Override
	public final void run() {
		// Runs later on the posting thread, so the fragment's activity must still be set when it
		// runs.
		Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG).show();
	}
	
	final UsernameSignUpCallback outer;

	ConnectionErrorMessage(@NonNull UsernameSignUpCallback fragment) {
		super();
		this.outer = fragment;
	}
	
}
