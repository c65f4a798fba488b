/*
 * Handles the request-a-call button: logs an analytics event, then restarts registration for the
 * fragment's number through the SignUpActivity presenter, passing "-2" and false in place of a
 * code.
 */
package unique.packagename.registration.signup.code;

import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.registration.signup.SignUpActivity;

final class RequestCallClickListener implements View.OnClickListener {

    final SignUpCodeFragment owner;

    RequestCallClickListener(final SignUpCodeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        owner.analytics.logEvent(owner.getString(R.string.firebase_request_call), null);

        // The event is logged even when the host is not a SignUpActivity; in that case nothing
        // else happens.
        if (owner.getActivity() instanceof SignUpActivity) {
            final SignUpActivity signUpActivity = (SignUpActivity) owner.getActivity();
            signUpActivity.presenter.startRegistration(owner.registrationNumber, "-2", false);
        }
    }

}
