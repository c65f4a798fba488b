/*
 * Mutable box that carries the RegistrationCallback which RetryRunnable calls with a poll result.
 */
package unique.packagename.registration.signup.flow;

public final class CallbackHolder {
	RegistrationCallback callback;

	public CallbackHolder(RegistrationCallback callback) {
		this.callback = callback;
	}
}
