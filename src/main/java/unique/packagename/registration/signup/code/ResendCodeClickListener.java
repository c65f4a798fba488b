/*
 * Handles the resend-code button by logging an analytics event and asking the hosting
 * SignUpActivity to request a new code for the fragment's number; on any other host only the event
 * is logged.
 */
package unique.packagename.registration.signup.code;

import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.registration.signup.SignUpActivity;

final class ResendCodeClickListener implements View.OnClickListener {

    final SignUpCodeFragment owner;

    ResendCodeClickListener(final SignUpCodeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        owner.analytics.logEvent(owner.getString(R.string.firebase_resend_code), null);

        if (owner.getActivity() instanceof SignUpActivity) {
            final SignUpActivity signUpActivity = (SignUpActivity) owner.getActivity();
            signUpActivity.requestCode(owner.registrationNumber);
        }
    }

}
