/*
 * Callback interface for call events: status changes per call id, received call config, start,
 * connection, media and video-size changes, incoming JSON messages and call end; only
 * handleSdpAnswer returns a result.
 */
package com.jalvatra.calling;

import com.jalvatra.sip.ISipCall;

import org.json.JSONObject;
import org.webrtc.SessionDescriptionParser;

public interface CallEventListener {
    void onStatusChanged(int callId, int status);
    void onCallConfigReceived(CallConfig callConfig);
    void onCallStarted(ISipCall sipCall);
    void onCallConnected(ISipCall sipCall);
    void onCallMediaChanged(ISipCall call, int videoWidth, int videoHeight, boolean callInProgress);
    void onMessageReceived(JSONObject parsed);
    boolean handleSdpAnswer(int callId, SessionDescriptionParser parser);

    void onCallEnded(ISipCall sipCall);
}
