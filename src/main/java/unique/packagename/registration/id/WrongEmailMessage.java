/*
 * Runnable posted by UsernameSignUpCallback when the email is refused. It shows a long toast about
 * an incorrect email.
 */
package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.widget.Toast;

import betlic.fortis.yungo.R;

final class WrongEmailMessage implements Runnable {

	@Override
	public final void run() {
		Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_incorrect_email), Toast.LENGTH_LONG).show();
	}

	final UsernameSignUpCallback outer;

	WrongEmailMessage(@NonNull UsernameSignUpCallback outer) {
		super();
		this.outer = outer;
	}
	
}
