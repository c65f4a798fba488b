/*
 * Stand-in for the SIP engine maker's engine listener (not served). Every callback has an empty
 * default, so a listener overrides only the ones it needs.
 */
package com.jalvatra.sip;

public interface SipCallListener {
    default void onRegistering() { }
    default void onRegistrationStarted() { }
    default void onRegistered() { }
    default void onRegistrationSucceeded() { }
    default void onRegistrationRefreshed() { }
    default void onRegistrationFailed() { }
    default void onRegistrationFailed(int code, int lastCode) { }
    /** Registration result: the SIP status code and the server settings checksum. */
    default void onRegistrationState(int code, int serverSettingsCheckSum) { }
    /** New and previous registration status codes. */
    default void onRegistrationStateChanged(int status, int lastStatus) { }
    default void onRegistrationStopped() { }
    default void onUnregistered() { }
    default void onStopped() { }
    default void onShutdown() { }
    default void onNetworkChanged() { }
    default void onCallConnected() { }
    default void onCallFailed(int callType, int code) { }
    default void onCallEnded() { }
    default void onStarted() { }
    default void onPaused() { }
    default void onResumed() { }
    default void onDestroyed() { }
    /** Engine state changes: current and previous state. */
    default void onStateChanged(int currentState, int previousState) { }
}
