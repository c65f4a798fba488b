/*
 * Sends the user back to the start of sign-up when the change-number control is tapped, by casting
 * the hosting activity to SignUpActivity and calling showStartFragment.
 */
package unique.packagename.registration.signup.code;

import android.view.View;

import unique.packagename.registration.signup.SignUpActivity;

final class ChangeNumberClickListener implements View.OnClickListener {

    final SignUpCodeFragment owner;

    ChangeNumberClickListener(final SignUpCodeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        ((SignUpActivity) owner.getActivity()).showStartFragment();
    }

}
