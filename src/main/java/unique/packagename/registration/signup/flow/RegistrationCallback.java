/*
 * Receives the outcome of one status poll: the udid that was posted and the parsed
 * RegistrationResult.
 */
package unique.packagename.registration.signup.flow;

public interface RegistrationCallback {
	public void onResult(String udid, RegistrationResult holder);
}
