/*
 * Stand-in for the SIP engine maker's messaging session (not served): what the app calls to send
 * the messages still waiting to go out. The app's unique.packagename.sip.SipManager provides it.
 */
package com.jalvatra.sip;

public interface SipSession {
    void flushPending();
}
