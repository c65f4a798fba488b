/*
 * Registry of live calls keyed by call id that can look a call up by uri, switch its video flags
 * and move it to a new id, telling a CallEventListener of the changes. Static helpers sort a
 * finished call into kind 0, 1 or 2 and write a CallEventData history record for it.
 */
package com.jalvatra.calling;

import android.content.Context;
import android.util.Log;

import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import java.util.HashMap;

import unique.packagename.events.data.CallEventData;
import unique.packagename.events.data.thread.ThreadData;

public final class SipCallHolder {

    /** Which video direction setMediaEnabled switches. */
    enum MediaType {
        VIDEO_REMOTE,
        VIDEO_LOCAL
    }

    /**
     * Each call id holds one call; a put under an existing id replaces the earlier call.
     */
    HashMap<Integer, ISipCall> calls;
    CallEventListener listener;

    public SipCallHolder(final CallEventListener listener) {
        this.calls = new HashMap<Integer, ISipCall>();
        this.listener = listener;
    }

    public final ISipCall getCall(int callId) {
        return calls.get(callId);
    }

    /**
     * Scans the calls in HashMap order, comparing getUri() with number through equals, and returns
     * the first match or null.
     */
    public final ISipCall findCall(SipUri number) {
        for(ISipCall call : calls.values()){
            if(call.getUri().equals(number)){
                return call;
            }
        }
        return null;
    }
    
    /**
     * Does nothing when no call matches; otherwise onCallConnected fires after either flag change.
     */
    public final void setMediaEnabled(SipUri sipUri, MediaType mediaType,
            boolean enabled) {
        ISipCall sipCall;
        sipCall = findCall(sipUri);
        if (sipCall != null) {
            switch (mediaType) {
                case VIDEO_REMOTE:
                    sipCall.setRemoteVideo(enabled);
                    break;
                case VIDEO_LOCAL:
                    sipCall.setLocalVideo(enabled);
                    break;
            }
            listener.onCallConnected(sipCall);
        }
    }

    /**
     * If a call is already stored under to it is replaced. The listener gets the old and new ids,
     * and an unknown from only logs a warning.
     */
    public final void relocateCall(int from, int to) {
        ISipCall call = calls.remove(from);
        if (call != null) {
            String message = "relocateCallId old:" + from + " newCallId:" + to;
            calls.put(to, call);
            listener.onStatusChanged(from, to);
        } else {
            Log.w("SipRTCClient", "relocateCallId failed! from old:" + from + " newCallId:" + to);
        }
    }
    
    /**
     * Kind 2 means the call can be accepted and was never answered, 1 means it can be accepted and
     * was answered, and 0 covers types that cannot be accepted. Example: a type 2 call that
     * reached state 5 gives 1.
     */
    static int getCallKind(ISipCall call) {
        boolean canAccept = call.canAccept();
        int callKind;
        if (canAccept && !call.isAnswered()) {
            callKind = 2;
        } else if (canAccept) {
            callKind = 1;
        } else {
            callKind = 0;
        }
        return callKind;
    }

    static void logCallEvent(ISipCall call, int callKind,Context context) {
        if (!call.getUri().number.startsWith("88881")) { // numbers starting with 88881 are not logged
            CallEventData eventData;
            // The boolean argument is true only for kind 2.
            if (callKind == 2) {
                eventData = new CallEventData(call.getUri(),
                        callKind, call.getDurationSeconds(), true);

            } else {
                eventData = new CallEventData(call.getUri(),
                        callKind, call.getDurationSeconds(), false);
            }
            

            // The thread comes from the contact when there is one, otherwise from the event's
            // display name.
            if (call.getContact() != null) {
                eventData.thread = ThreadData.fromContact(eventData, call.getContact());
            } else {
                eventData.thread = new ThreadData(eventData, eventData.displayName);
            }
            if (call.getUri().pay) {
                eventData.pay = true;
            }
            // transferredBytes is filled with the sum of the video and audio durations.
            eventData.transferredBytes = call.getVideoDuration() + call.getAudioDuration();
            eventData.markSynced(context);
        }
    }

    /**
     * Compares the start of n only; a null n throws NullPointerException.
     */
    static boolean isMessageNumber(String n) {
        return n.startsWith("950msg");
    }
}
