/*
 * Runnable posted by UsernameSignUpCallback that shows a long toast saying the username is taken.
 */
package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.widget.Toast;

import betlic.fortis.yungo.R;

final class UsernameTakenMessage implements Runnable {

	@Override
	public final void run() {
		// The message is a format filled with the app name.
		String message = outer.fragment.getString(R.string.registration_used_vippie_id, outer.fragment.getString(R.string.app_name));
		Toast.makeText(outer.fragment.activity, message, Toast.LENGTH_LONG).show();
	}
	
	final UsernameSignUpCallback outer;

	UsernameTakenMessage(@NonNull UsernameSignUpCallback outer) {
		super();
		this.outer = outer;
	}
	
}
