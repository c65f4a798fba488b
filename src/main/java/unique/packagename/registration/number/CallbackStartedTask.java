/*
 * Posted for onNumberPending; dismisses progress, shows the callback-started toast, and only then
 * moves the view state controller to state 7.
 */
package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

final class CallbackStartedTask implements Runnable {
	final NumberSignUpCallback owner;
	
	CallbackStartedTask(NumberSignUpCallback owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.fragment.dismissProgress();
		Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_callback_started), Toast.LENGTH_LONG)
			.show();
		owner.fragment.stateController.setState(7);
	}
}
