/*
 * Shows or hides the rows and buttons of a RegistrationFragment according to a numeric state, and
 * does nothing until enabled is set to true. State 1 shows the full form, from country to email,
 * together with the next button. State 3 reduces the form to the login and password rows. Both
 * states hide the terms layout and the email text view.
 */
package unique.packagename.registration.id;

import android.view.View;

final class RegistrationStateSwitcher {

    boolean enabled;
    int state;
    final RegistrationFragment registrationFragment;

    RegistrationStateSwitcher(final RegistrationFragment registrationFragment) {
        this.registrationFragment = registrationFragment;
        this.enabled = false;
        // Starts in state 3, the short login-and-password layout. No view is touched until
        // setState runs while enabled is true.
        this.state = 3;
    }

    /**
     * Transition state, updating a view accordingly
     * 
     * @param state
     *        the state to switch to
     */
    public final void setState(final int state) {
        if (this.enabled) {
            this.state = state;

            final int moreInfoVisibility;
            // Values other than 1 and 3 are stored in state without changing any view.
            switch (this.state) {
            case 1:
                moreInfoVisibility = View.VISIBLE;
                this.registrationFragment.countryRow.setVisibility(moreInfoVisibility);

                this.registrationFragment.loginRow.setVisibility(moreInfoVisibility);
                this.registrationFragment.passwordRow.setVisibility(moreInfoVisibility);
                this.registrationFragment.passwordConfirmRow.setVisibility(moreInfoVisibility);
                this.registrationFragment.emailRow.setVisibility(moreInfoVisibility);
                this.registrationFragment.nextButton.setVisibility(moreInfoVisibility);

                this.registrationFragment.termsLayout.setVisibility(View.GONE);

                this.registrationFragment.emailTextView.setVisibility(View.GONE);
                break;

            case 3:
                // moreInfoVisibility is GONE here, so every row it controls is hidden. Only the
                // login and password rows, which are set to VISIBLE directly, stay on screen.
                moreInfoVisibility = View.GONE;

                this.registrationFragment.countryRow.setVisibility(moreInfoVisibility);

                this.registrationFragment.loginRow.setVisibility(View.VISIBLE);
                this.registrationFragment.passwordRow.setVisibility(View.VISIBLE);
                this.registrationFragment.passwordConfirmRow.setVisibility(moreInfoVisibility);
                this.registrationFragment.emailRow.setVisibility(moreInfoVisibility);
                this.registrationFragment.nextButton.setVisibility(moreInfoVisibility);

                this.registrationFragment.termsLayout.setVisibility(View.GONE);
                this.registrationFragment.emailTextView.setVisibility(View.GONE);
                break;

            default:
                break;
            }
        }
    }
}
