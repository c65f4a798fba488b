package org.webrtc;

/**
 * Stand-in for WebRTC's MediaCodecVideoEncoder (native media engine, not served): there is no
 * hardware VP8 encoder to use.
 */
public final class MediaCodecVideoEncoder {

	private MediaCodecVideoEncoder() {
	}

	public static boolean isVp8HwSupported() {
		return false;
	}
}
