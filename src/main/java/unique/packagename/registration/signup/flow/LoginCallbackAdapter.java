/*
 * Bridges a profile load back into the registration flow. When the profile arrives, it passes its
 * stored credentials, the profile's username and the registration number to saveAccountAndLogin on
 * the requester's callbacks. A load error is ignored, so no callback fires in that case.
 */
package unique.packagename.registration.signup.flow;

import unique.packagename.features.profile.ProfileInfo;
import unique.packagename.features.profile.ProfileListener;
import unique.packagename.registration.signup.data.RegistrationNumber;

final class LoginCallbackAdapter implements ProfileListener {
    private final String username;
    private final String password;
    final RegistrationRequester requester;
    private RegistrationNumber registrationNumber;

    public LoginCallbackAdapter(RegistrationRequester requester, final String username, final String password, RegistrationNumber registrationNumber) {
        this.requester = requester;
        this.username = username;
        this.password = password;
        this.registrationNumber = registrationNumber;
    }

    @Override
    public final void onProfileLoaded(final ProfileInfo userProfile) {
        requester.callbacks.saveAccountAndLogin(username, password, userProfile.getUsername(), registrationNumber);
    }

    @Override
    public final void onError() {
    }
}
