package org.webrtc;

/**
 * Stand-in for WebRTC's VideoRenderer (native media engine, not served): wraps the callbacks a
 * track would draw frames with; the stand-in engine delivers no frames.
 */
public class VideoRenderer {

	/** What draws frames: VideoRendererGui's renderers. */
	public interface Callbacks {
	}

	final Callbacks callbacks;

	public VideoRenderer(Callbacks callbacks) {
		this.callbacks = callbacks;
	}
}
