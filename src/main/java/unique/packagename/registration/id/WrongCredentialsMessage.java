/*
 * Runnable posted by UsernameSignUpCallback when the credentials are rejected. It shows a long
 * toast about a wrong user name or password.
 */
package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.widget.Toast;

import betlic.fortis.yungo.R;

final class WrongCredentialsMessage implements Runnable {

	@Override
	public final void run() {
		Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_wrong_user_pass), Toast.LENGTH_LONG).show();
	}
	
	final UsernameSignUpCallback outer;

	WrongCredentialsMessage(@NonNull UsernameSignUpCallback outer) {
		super();
		this.outer = outer;
	}
	
}
