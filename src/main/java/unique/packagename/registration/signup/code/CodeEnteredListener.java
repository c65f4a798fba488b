/*
 * Auto-submits the verification code once the pin field reports an entry, making the same
 * showProgress and startSignUpWithCode calls as the keyboard send path.
 */
package unique.packagename.registration.signup.code;

import unique.packagename.registration.signup.SignUpActivity;

final class CodeEnteredListener implements com.alimuzaffar.lib.pin.PinEntryEditText.OnPinEnteredListener {

    final SignUpCodeFragment owner;

    CodeEnteredListener(final SignUpCodeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPinEntered(final CharSequence str) {
        // Only a four-character entry submits; a three-character string, for example, does
        // nothing. The code sent is re-read from the field rather than taken from str.
        if (str.length() == 4) {
            if (owner.getActivity() instanceof SignUpActivity) {
                final SignUpActivity parentActivity = (SignUpActivity) owner.getActivity();
                final String code = owner.pinEntry.getText().toString();
                parentActivity.showProgress();
                parentActivity.presenter.startSignUpWithCode(owner.registrationNumber, code, false);
            }
        }
    }

}
