/* Stand-in for the SIP engine maker's engine error (not served). */
package com.jalvatra.sip;

public class SipException extends Exception {
    public SipException(String message) {
        super(message);
    }

    public SipException(Throwable cause) {
        super(cause);
    }
}
