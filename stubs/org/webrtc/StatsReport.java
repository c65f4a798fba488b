package org.webrtc;

/**
 * Stand-in for WebRTC's StatsReport (native media engine, not served): the stand-in engine sends
 * no media, so it reports none.
 */
public class StatsReport {

	private StatsReport() {
	}
}
