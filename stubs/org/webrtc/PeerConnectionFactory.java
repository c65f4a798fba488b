package org.webrtc;

import android.content.Context;
import android.opengl.EGLContext;

/**
 * Stand-in for the WebRTC build's PeerConnectionFactory (native media engine, not served): makes
 * the stand-in peer connections, streams, tracks and sources; no media engine is started.
 */
public class PeerConnectionFactory {

	public static class Options {
		public int networkIgnoreMask;
	}

	private Options options;

	public static void initializeFieldTrials(String fieldTrials) {
	}

	/** There is no native library to load, so this always succeeds. */
	public static boolean initializeAndroidGlobals(Context context, boolean initializeAudio,
			boolean initializeVideo, boolean videoHwAcceleration) {
		return true;
	}

	public void setOptions(Options options) {
		this.options = options;
	}

	public void setVideoHwAccelerationOptions(EGLContext renderEGLContext) {
	}

	/**
	 * A new connection in the given call state; both observers are told which connection they
	 * serve before anything else happens.
	 */
	public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
			MediaConstraints constraints, PeerConnection.Observer observer,
			PeerConnection.CallState callState, SdpObserver sdpObserver) {
		PeerConnection connection = new PeerConnection(rtcConfig, observer, callState, sdpObserver);
		observer.setPeerConnection(connection);
		sdpObserver.setPeerConnection(connection);
		return connection;
	}

	public MediaStream createLocalMediaStream(String label) {
		return new MediaStream(label);
	}

	public AudioSource createAudioSource(MediaConstraints constraints) {
		return new AudioSource();
	}

	public AudioTrack createAudioTrack(String id, AudioSource source) {
		return new AudioTrack(id);
	}

	public VideoSource createVideoSource(VideoCapturerAndroid capturer, MediaConstraints constraints) {
		return new VideoSource(capturer);
	}

	public VideoTrack createVideoTrack(String id, VideoSource source) {
		return new VideoTrack(id);
	}

	public void dispose() {
		options = null;
	}
}
