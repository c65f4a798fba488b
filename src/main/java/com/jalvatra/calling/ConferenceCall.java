package com.jalvatra.calling;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

/**
 * A call to a group chat's conference number (the "88881" prefix), signalled like any SipCall.
 */
public class ConferenceCall extends SipCall {
    public ConferenceCall(int callId, SipUri uri, Contact contact, int callType, boolean isVideoRequested) {
        super(callId, uri, contact, callType, isVideoRequested);
    }
}
