package org.webrtc;

/**
 * Stand-in for WebRTC's SessionDescription (native media engine, not served): an SDP text and its
 * type.
 */
public final class SessionDescription {

	public enum Type {
		OFFER, PRANSWER, ANSWER
	}

	public final Type type;
	public String description;

	public SessionDescription(Type type, String description) {
		this.type = type;
		this.description = description;
	}
}
