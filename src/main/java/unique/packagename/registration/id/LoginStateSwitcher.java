/*
 * Drives the layout of a LoginFragment by choosing which of its rows, buttons and help view are
 * shown for a numeric state. The owner must set enabled to true before calling setState; until
 * then every call is ignored and the state is not recorded. States 0 and 2 show the login,
 * password and email rows. State 3 shows the country row with the login and submit buttons
 * instead.
 */
package unique.packagename.registration.id;

import android.view.View;
import android.widget.TableRow;

public final class LoginStateSwitcher {

    /**
     * Gate for setState. It starts false, and while it is false no state or view change happens.
     */
    boolean enabled;
    /**
     * Last state applied by setState. It starts at 0 and changes only while enabled is true.
     */
    int state;
    final LoginFragment loginFragment;

    protected LoginStateSwitcher(final LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
        this.enabled = false;
        this.state = 0;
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

            final int visibility;
            // Only 0, 2 and 3 change views. Any other value is still stored in state but leaves
            // every view as it was.
            switch (this.state) {
            case 0: {
                this.loginFragment.countryRow.setVisibility(View.GONE);

                this.loginFragment.loginRow.setVisibility(View.VISIBLE);
                this.loginFragment.passwordRow.setVisibility(View.VISIBLE);
                this.loginFragment.loginButton.setVisibility(View.GONE);
                final TableRow emailRow = this.loginFragment.emailRow;
                // This runs before the email row is made visible, and only in state 0. State 2
                // shows the same views without this call.
                LoginFragment.prepareEmailRow();
                emailRow.setVisibility(View.VISIBLE);
                this.loginFragment.helpView.setVisibility(View.GONE);
                this.loginFragment.submitButton.setVisibility(View.GONE);
                break;
            }

            case 2:
                this.loginFragment.countryRow.setVisibility(View.GONE);

                this.loginFragment.loginRow.setVisibility(View.VISIBLE);
                this.loginFragment.passwordRow.setVisibility(View.VISIBLE);
                this.loginFragment.loginButton.setVisibility(View.GONE);
                this.loginFragment.emailRow.setVisibility(View.VISIBLE);
                this.loginFragment.helpView.setVisibility(View.GONE);
                this.loginFragment.submitButton.setVisibility(View.GONE);
                break;


            // State 3 replaces the credential fields with the country row. The login and submit
            // buttons are shown, and the email, login, password and help views are hidden.
            case 3:

                visibility = View.VISIBLE;

                this.loginFragment.countryRow.setVisibility(visibility);
                this.loginFragment.emailRow.setVisibility(View.GONE);

                this.loginFragment.loginRow.setVisibility(View.GONE);
                this.loginFragment.passwordRow.setVisibility(View.GONE);
                this.loginFragment.prepareLoginButton();
                this.loginFragment.loginButton.setVisibility(visibility);

                this.loginFragment.helpView.setVisibility(View.GONE);
                this.loginFragment.submitButton.setVisibility(visibility);
                break;

            default:
                break;
            }
        }
    }

}
