package org.webrtc;

/**
 * Stand-in for WebRTC's AudioSource (native media engine, not served): records nothing.
 */
public class AudioSource {

	AudioSource() {
	}
}
