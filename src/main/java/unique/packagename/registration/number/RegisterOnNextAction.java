/*
 * Lets the keyboard's Next action on the phone field act as a tap on the register button; the
 * event counts as handled only for IME_ACTION_NEXT, so other actions keep their default handling.
 */
package unique.packagename.registration.number;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class RegisterOnNextAction implements TextView.OnEditorActionListener {
	final RegistrationFragment fragment;
	
	RegisterOnNextAction(RegistrationFragment fragment) {
		this.fragment = fragment;
	}
	
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			fragment.registerButton.performClick();
			handled = true;
		}
		return handled;
	}
}
