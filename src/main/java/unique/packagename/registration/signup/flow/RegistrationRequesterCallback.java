package unique.packagename.registration.signup.flow;

import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;

/**
 * Outcomes of the RegistrationRequester's username sign-up and ID login. onRequestFinished follows
 * every outcome.
 */
public interface RegistrationRequesterCallback {

	void onRequestStarted();

	void onRequestFinished();

	void onRegistered(RegistrationParameters parameters, RegistrationNumber number);

	void onUsernameError();

	void onEmailError();

	void onEmailRefused();

	void onSuccess();

	void onInvalidCredentials();

	void onLoginSuspended();

	void onLoginLocked();

	void onUnexpectedResult();

	/**
	 * The login reply's credentials together with the user id of the profile loaded with them.
	 */
	void saveAccountAndLogin(String username, String password, String userId, RegistrationNumber number);
}
