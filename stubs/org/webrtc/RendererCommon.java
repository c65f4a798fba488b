package org.webrtc;

/**
 * Stand-in for WebRTC's RendererCommon (native media engine, not served): how a video fills its
 * area, and the events a renderer reports.
 */
public final class RendererCommon {

	private RendererCommon() {
	}

	public enum ScalingType {
		SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
	}

	public interface RendererEvents {
		void onFirstFrameRendered();

		void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
	}
}
