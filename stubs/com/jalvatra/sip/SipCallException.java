/* Stand-in for the SIP engine maker's call error (not served). */
package com.jalvatra.sip;

public class SipCallException extends Exception {
    public SipCallException(String message) {
        super(message);
    }

    public SipCallException(Throwable cause) {
        super(cause);
    }
}
