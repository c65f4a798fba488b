package unique.packagename.registration;

/**
 * Failure callbacks shared by the number sign-up request threads.
 */
public interface RegistrationStepListener {
    /** No reply, or the request failed. */
    void onConnectionError();

    /** Reply 500. */
    void onServerError();

    /** A reply code that the step does not know. */
    void onUnexpectedResponse();

    /** The credentials reply had an empty login or password. */
    void onEmptyCredentials();
}
