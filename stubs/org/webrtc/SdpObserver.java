package org.webrtc;

/**
 * Stand-in for the WebRTC build's SdpObserver (native media engine, not served): one per peer
 * connection, told of created descriptions and of descriptions set.
 */
public interface SdpObserver {
	void onCreateSuccess(SessionDescription sdp);

	void onSetLocalSuccess();

	void onSetRemoteSuccess();

	void onCreateFailure(String error);

	void onSetFailure(String error);

	void setPeerConnection(PeerConnection peerConnection);
}
