/*
 * Callbacks through which the calling code reports to its owner: call start and hangup, a local
 * SDP ready to send, media and hold state, parsed SDP, SDP errors, and audio or video state
 * changes.
 */
package unique.packagename.calling;

import org.webrtc.PeerConnection.CallState;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;

public interface CallListener {
	void showMessage(String message);

	void onCallStarted(int callId);

	void onLocalDescriptionReady(int callId, CallState state, SessionDescription sessionDescription);

	/**
	 * PeerConnectionObserver passes started as true only on a stable signaling state, with
	 * localHold set for sendonly audio and remoteHold set for recvonly audio.
	 */
	void onMediaStateChanged(boolean started, int callId, boolean localHold, boolean remoteHold);

	void onSdpError();

	void onRemoteHoldChanged(int callId, boolean remoteHold);

	void onAudioStateChanged(int callId, boolean audioEnabled);

	void onVideoStateChanged(int callId, boolean videoEnabled);

	void onVideoEnabledChanged(boolean videoEnabled);

	void onSdpParsed(int callId, SessionDescriptionParser sessionDescriptionParser);

	void onCallHangup();
}
