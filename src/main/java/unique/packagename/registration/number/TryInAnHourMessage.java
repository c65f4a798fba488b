/*
 * Posted for onServerBusy; dismisses progress and shows a long toast asking to try again in an
 * hour, using the resource-id form of makeText.
 */
package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

final class TryInAnHourMessage implements Runnable {
	final NumberSignUpCallback owner;
	
	TryInAnHourMessage(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, R.string.registration_try_in_hour, Toast.LENGTH_LONG).show();
	}
}
