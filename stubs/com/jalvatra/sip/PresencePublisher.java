/* Stand-in for the SIP engine maker's presence publisher (not served). */
package com.jalvatra.sip;

public interface PresencePublisher {
    /** Publishes the own presence; the flags tell whether the status and/or the text changed. */
    void publish(boolean statusChanged, boolean textChanged);
}
