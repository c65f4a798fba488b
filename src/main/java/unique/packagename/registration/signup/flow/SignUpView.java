/*
 * Callback set that SignUpByNumberHandler, the registration threads and RetryRunnable report to,
 * often from background threads. The connection-error, server-error, unexpected-response and
 * empty-credentials callbacks used by those threads come through RegistrationStepListener.
 */
package unique.packagename.registration.signup.flow;

import unique.packagename.registration.RegistrationStepListener;
import unique.packagename.registration.signup.data.RegistrationNumber;

public interface SignUpView extends RegistrationStepListener {
	/**
	 * Result is true when a poll returns state 0 and false for states 4 or 6.
	 */
	public void onCheckResult(Boolean result, RegistrationNumber number);

	/** callback for received login and password **/
	public void onCredentialsReceived(String login, String pass, RegistrationNumber number);

	public void onNumberUnavailable(RegistrationNumber number);

	public void onEmailSent(boolean status);

	public void onCredentialsRequired(String voipUser, String voipPass, RegistrationNumber number);

	public void onNumberRegistered(RegistrationNumber number);

	public void onNumberInUse(RegistrationNumber number);

	public void onNumberNotAllowed(RegistrationNumber number);

	public void onRetryLater();

	public void onNumberLocked(RegistrationNumber number);

	public void onInvalidCode();

	public void onCodeWrong();

	public void onNumberPending();

	public void onServerBusy();

	public void onDeviceBlocked();

	public void onAccountLocked();

	public void onRequestFailed();
}
