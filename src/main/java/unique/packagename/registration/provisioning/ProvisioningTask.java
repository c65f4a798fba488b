/*
 * Handles the provisioning reply for ProvisioningFragment. On OK it takes the username and
 * password from the response values, creates a device account with the typed code as the
 * activation key, and then loads the profile with ProfileSavedCallback to finish registration. On
 * failure it sets an error on the code field.
 */
package unique.packagename.registration.provisioning;

import android.content.Context;
import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;

/**
 * Performs the provisioning HTTP request and handles its result.
 *
 */
final class ProvisioningTask extends HttpActionTask {

    final ProvisioningFragment fragment;

    public ProvisioningTask(ProvisioningFragment fragment, Context activity) {
        super(activity, (byte) 0);
        this.fragment = fragment;
    }

    @Override
    public final void onResult(final HttpActionResponse response) {
        if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
            String[] values = response.getValues();
            // values[0] is the username and values[1] the password, as ProvisioningAction builds
            // them. The username is stored before the profile load because ProfileSavedCallback
            // may use it as the display name.
            fragment.username = values[0];
            String password = values[1];
            String activationKey = fragment.codeField.getText().toString();
            AccountAuthenticator.createAccount(fragment.getActivity(), values[0], password, activationKey);
            //load the profile with the new created username. After profile is loaded the contacts synchronization view is loading to sync contacts
            UserProfileManager.loadProfile(fragment.getActivity(), new ProfileSavedCallback(fragment), true);
        } else if (HttpActionResponse.Status.AUTH_FAIL.equals(response.getStatus())) {
            // Provisioning failed
            fragment.codeField.setError(fragment.getString(R.string.registration_provisioning_error));
            // AUTH_FAIL, which also covers a reply that cannot be parsed, and a 404 for an unknown
            // code both show the provisioning error and leave the pass button visible for another
            // try.
            fragment.passButton.setVisibility(View.VISIBLE); 
        } else if (response.getCode() == 404) {
            // HTTP Status 404 not found
            fragment.codeField.setError(fragment.getString(R.string.registration_provisioning_error));
            fragment.passButton.setVisibility(View.VISIBLE); 
        } else {
            // Any other status shows a generic connection error and does not change the button's
            // visibility.
            fragment.codeField.setError(fragment.getString(R.string.http_connection_failed));
        }
    }

}
