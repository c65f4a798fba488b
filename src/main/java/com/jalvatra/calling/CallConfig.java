/*
 * Holds one call's settings in public final fields set by the constructor: ICE servers, audio and
 * video switches, video width and height, and an SDP parser. The list is kept as passed, so any
 * later changes the caller makes to it show through.
 */
package com.jalvatra.calling;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescriptionParser;

public final class CallConfig {
    public final List<PeerConnection.IceServer> iceServers;
    public final boolean audioEnabled;
    public final int videoWidth;
    public final int videoHeight;
    public final boolean videoEnabled;
    public final SessionDescriptionParser sdpParser;

    public CallConfig(List<PeerConnection.IceServer> iceServers, boolean audioEnabled,
            int videoWidth, int videoHeight, boolean videoEnabled, SessionDescriptionParser sdpParser) {
        this.iceServers = iceServers;
        this.audioEnabled = audioEnabled;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoEnabled = videoEnabled;
        this.sdpParser = sdpParser;
    }
}
