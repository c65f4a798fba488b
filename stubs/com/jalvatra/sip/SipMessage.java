/* Stand-in for the SIP engine maker's received SIP message (not served): sender and body. */
package com.jalvatra.sip;

public class SipMessage {
    public final SipUri from;
    public final String body;

    public SipMessage(SipUri from, String body) {
        this.from = from;
        this.body = body;
    }
}
