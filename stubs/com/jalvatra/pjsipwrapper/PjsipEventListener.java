/*
 * Stand-in for the SIP engine maker's native pjsip callback interface (not served): the events
 * the pjsip stack reports to the app.
 */
package com.jalvatra.pjsipwrapper;

public interface PjsipEventListener {
    void onRegStateChanged(int code, String reason);
    void onIncomingCall(int callId, String uri, boolean isVideoCallRequested);
    void onCallStateChanged(int callId, int state, int statusCode, String statusInfo);
    void onMessageReceived(String from, String body);
    void onMessageStatus(String messageId, int code);
    void onMediaStateChanged(int callId, int mediaState);
    void onVideoModeChanged(int callId, int isVideoCallRequested);
    void onRemoteVideoOffer(int callId);
    void onMwi(String messageSummary);
    void onPresence(String uri, int state, String statusText);
    void onPresenceSubscriptionRequest(String uri);
    void onPresenceNotify(String contentType, String content);
    void onInfoReceived(String uri, String body);
    void onSipAccountsChanged();
}
