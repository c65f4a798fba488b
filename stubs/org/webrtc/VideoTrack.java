package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WebRTC's VideoTrack (native media engine, not served): keeps the renderers it is
 * given; no frames reach them.
 */
public class VideoTrack extends MediaStreamTrack {

	final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();

	VideoTrack(String id) {
		super(id);
	}

	public void addRenderer(VideoRenderer renderer) {
		renderers.add(renderer);
	}
}
