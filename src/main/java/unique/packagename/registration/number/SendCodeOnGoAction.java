/*
 * Maps the keyboard's Go action on the verification field to a click on the send-code button,
 * returning true only for IME_ACTION_GO so other actions are not consumed.
 */
package unique.packagename.registration.number;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SendCodeOnGoAction implements TextView.OnEditorActionListener {
	final RegistrationFragment fragment;

	SendCodeOnGoAction(RegistrationFragment fragment) {
		this.fragment = fragment;
	}
	
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_GO) {
			fragment.sendCodeButton.performClick();
			handled = true;
		}
		return handled;
	}
}
