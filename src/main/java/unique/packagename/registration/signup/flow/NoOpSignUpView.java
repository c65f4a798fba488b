/*
 * Default SignUpView used when SignUpByNumberHandler is built without one. Every callback is empty
 * except onCredentialsReceived, which only logs, so the registration threads and poll callbacks
 * can report outcomes with no screen attached. Because the results are dropped, whether polling
 * continues depends only on ResultCallback and scheduleRetry, not on anything this view does.
 */
package unique.packagename.registration.signup.flow;

import com.jalvatra.log.Logger;

import unique.packagename.registration.signup.data.RegistrationNumber;

final class NoOpSignUpView implements SignUpView {

	final SignUpByNumberHandler handler;

	NoOpSignUpView(SignUpByNumberHandler handler) {
		this.handler = handler;
	}

	/**
	 * Ignoring the check result does not stop polling; ResultCallback has already decided whether
	 * to reschedule before or instead of calling this.
	 */
	@Override
	public final void onCheckResult(Boolean result, RegistrationNumber number) {
	}

	/**
	 * Logger.debug is called with no arguments, so the login and password never reach the logger.
	 */
	@Override
	public final void onCredentialsReceived(String login, String pass, RegistrationNumber number) {
		Logger.debug();
	}

	@Override
	public final void onNumberUnavailable(RegistrationNumber number) {
	}

	@Override
	public final void onEmailSent(boolean status) {

	}

	@Override
	public final void onCredentialsRequired(String voipUser, String voipPass, RegistrationNumber number) {

	}

	@Override
	public final void onNumberRegistered(RegistrationNumber number) {

	}

	@Override
	public final void onNumberInUse(RegistrationNumber number) {

	}

	@Override
	public final void onNumberNotAllowed(RegistrationNumber number) {

	}

	@Override
	public final void onRetryLater() {

	}

	@Override
	public final void onNumberLocked(RegistrationNumber number) {

	}

	@Override
	public final void onInvalidCode() {

	}

	@Override
	public final void onCodeWrong() {

	}

	@Override
	public final void onNumberPending() {

	}

	@Override
	public final void onServerBusy() {

	}

	@Override
	public final void onDeviceBlocked() {

	}

	@Override
	public final void onAccountLocked() {

	}

	@Override
	public final void onRequestFailed() {

	}

	@Override
	public final void onConnectionError() {

	}

	@Override
	public final void onServerError() {

	}

	@Override
	public final void onUnexpectedResponse() {

	}

	@Override
	public final void onEmptyCredentials() {

	}
}
