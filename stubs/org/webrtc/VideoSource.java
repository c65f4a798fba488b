package org.webrtc;

/**
 * Stand-in for WebRTC's VideoSource (native media engine, not served): the capturer it was made
 * from, released on dispose; no frames.
 */
public class VideoSource {

	private VideoCapturerAndroid capturer;

	VideoSource(VideoCapturerAndroid capturer) {
		this.capturer = capturer;
	}

	/** Capture pauses (no frames are made either way). */
	public void stop() {
	}

	/** Capture resumes. */
	public void restart() {
	}

	public void dispose() {
		capturer = null;
	}
}
