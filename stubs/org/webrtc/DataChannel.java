package org.webrtc;

/**
 * Stand-in for WebRTC's DataChannel (native media engine, not served): the stand-in engine opens
 * none.
 */
public class DataChannel {

	private final String label;

	private DataChannel(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}
}
