package org.webrtc;

/**
 * Stand-in for WebRTC's StatsObserver (native media engine, not served).
 */
public interface StatsObserver {
	void onComplete(StatsReport[] reports);
}
