/*
 * Runnable posted by UsernameSignUpCallback that shows a long toast saying the email is already in
 * use.
 */
package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.widget.Toast;

import betlic.fortis.yungo.R;

final class EmailTakenMessage implements Runnable {

	@Override
	public final void run() {
		Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_used_email), Toast.LENGTH_LONG).show();
	}
	
	final UsernameSignUpCallback outer;

	EmailTakenMessage(@NonNull UsernameSignUpCallback outer) {
		super();
		this.outer = outer;
	}
	
}
