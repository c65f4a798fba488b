/*
 * Submits the typed code on the keyboard send action: it reads the fragment's pin field, shows
 * progress and asks the SignUpActivity presenter to sign up with the fragment's registration
 * number and that code.
 */
package unique.packagename.registration.signup.code;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import unique.packagename.registration.signup.SignUpActivity;

final class CodeEditorActionListener implements TextView.OnEditorActionListener {

    final SignUpCodeFragment owner;

    CodeEditorActionListener(final SignUpCodeFragment newOwner) {
        this.owner = newOwner;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (owner.getActivity() instanceof SignUpActivity) {
                final SignUpActivity parentActivity = (SignUpActivity) owner.getActivity();
                final String code = owner.pinEntry.getText().toString();
                parentActivity.showProgress();
                parentActivity.presenter.startSignUpWithCode(owner.registrationNumber, code, false);
            }
            // Send counts as handled even on another host; any other action returns false so the
            // field's default handling runs.
            handled = true;
        }
        return handled;
    }

}
