/*
 * Value object for one poll reply: state holds the parsed "c" code, or -1 when the request failed,
 * and message holds the "s" text or "error".
 */
package unique.packagename.registration.signup.flow;

public final class RegistrationResult {
	public int state;
	public String message;
	final CallbackHolder holder;

	public RegistrationResult(CallbackHolder holder,String message, int state) {
		this.holder = holder;
		this.state = state;
		this.message = message;
	}

	@Override
	public final String toString() {
		return "registration state: " + state + " " + message;
	}

}
