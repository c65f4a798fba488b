package org.webrtc;

/**
 * Stand-in for WebRTC's IceCandidate (native media engine, not served): the stand-in engine
 * gathers no candidates.
 */
public class IceCandidate {

	private IceCandidate() {
	}
}
