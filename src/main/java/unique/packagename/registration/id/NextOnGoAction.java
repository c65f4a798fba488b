package unique.packagename.registration.id;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard Go action on the email field, the last one of the form, acts as a click on next.
 */
final class NextOnGoAction implements TextView.OnEditorActionListener {

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_GO) {
			fragment.nextButton.performClick();
			handled = true;
		}
		return handled;
	}

	final RegistrationFragment fragment;

	NextOnGoAction(@NonNull RegistrationFragment fragment) {
		super();
		this.fragment = fragment;
	}

}
