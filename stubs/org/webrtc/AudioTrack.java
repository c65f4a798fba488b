package org.webrtc;

/**
 * Stand-in for WebRTC's AudioTrack (native media engine, not served): carries no sound.
 */
public class AudioTrack extends MediaStreamTrack {

	AudioTrack(String id) {
		super(id);
	}
}
