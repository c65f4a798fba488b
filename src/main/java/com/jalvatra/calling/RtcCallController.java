/*
 * Declares the operations for controlling SIP calls that carry WebRTC media: adding, ending,
 * holding, resuming and transferring calls, toggling video, and passing session descriptions.
 * Calls are addressed by integer call id and can be listed or matched by SipUri.
 */
package com.jalvatra.calling;

import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import java.util.List;
import java.util.Map;

import org.webrtc.SessionDescription;

public interface RtcCallController {

    void addCall(ISipCall call);

    void shutdown();

    boolean checkCallPermission(int callId, int callType);

    void endCall(int callId);

    void terminateCall(int callId);

    boolean isCallOnHold(int callId);

    int getCallState(int callId);

    void resumeCall(int callId);

    void toggleHold(int callId);

    List<SipUri> getActiveCallUris();

    Map<SipUri, Integer> getUriToCallIdMap();

    boolean hasDuplicateCall(SipUri uri);

    void transferCall(int callId, SipUri uri);

    void setLocalVideoEnabled(int callId, boolean isEnabled);

    void enableRemoteVideo(int callId);

    void acceptVideo(int callId, boolean shouldAccept);

    void setRemoteDescription(int callId, SessionDescription description);

    void updateMediaState(int callId, boolean useLocalSdp);

    void notifyLocalAnswerReady(int callId);

    /**
     * Releases a thread blocked waiting for a session description without supplying a new
     * description.
     */
    void wakeSdpWaiters();
}
