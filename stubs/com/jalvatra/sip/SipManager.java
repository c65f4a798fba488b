/*
 * Stand-in for the SIP engine maker's engine view used by the screens (not served): the
 * registration state and its listeners.
 */
package com.jalvatra.sip;

public interface SipManager {
    boolean isRegistered();
    boolean isRegistering();
    void addListener(SipCallListener listener);
    void removeListener(SipCallListener listener);
}
