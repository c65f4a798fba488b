package org.webrtc;

/**
 * Stand-in for WebRTC's MediaStreamTrack (native media engine, not served): an id and whether the
 * track is enabled; no media flows.
 */
public class MediaStreamTrack {

	private final String id;
	private boolean enabled = true;

	MediaStreamTrack(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}

	public boolean enabled() {
		return enabled;
	}

	public boolean setEnabled(boolean enable) {
		enabled = enable;
		return true;
	}
}
