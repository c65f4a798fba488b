/*
 * Stand-in for the SIP engine maker's SIP INFO dispatcher base (not served): keeps the last
 * handled message and is released with the engine.
 */
package com.jalvatra.sip;

import unique.packagename.sip.SipMessageListener;

public abstract class BaseMessagesManager {
    protected SipMessage lastMessage;

    public abstract void addListener(SipMessageListener listener);

    public abstract void removeListener(SipMessageListener listener);

    public abstract void notifySipInfo(SipUri uri, String sipInfoBody);

    /** Hands a received message to the listeners. */
    protected void handleMessage(SipMessage message) {
        lastMessage = message;
        notifySipInfo(message.from, message.body);
    }

    protected void release() {
        lastMessage = null;
    }
}
