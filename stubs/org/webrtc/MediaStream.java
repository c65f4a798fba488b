package org.webrtc;

import java.util.LinkedList;

/**
 * Stand-in for WebRTC's MediaStream (native media engine, not served): a label and its audio and
 * video tracks.
 */
public class MediaStream {

	public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
	public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
	private final String label;

	MediaStream(String label) {
		this.label = label;
	}

	public boolean addTrack(AudioTrack track) {
		return track != null && audioTracks.add(track);
	}

	public boolean addTrack(VideoTrack track) {
		return track != null && videoTracks.add(track);
	}

	public boolean removeTrack(VideoTrack track) {
		return videoTracks.remove(track);
	}

	public boolean hasVideoTrack() {
		return !videoTracks.isEmpty();
	}

	public VideoTrack getVideoTrack() {
		return videoTracks.isEmpty() ? null : videoTracks.getFirst();
	}

	public AudioTrack getAudioTrack() {
		return audioTracks.isEmpty() ? null : audioTracks.getFirst();
	}

	@Override
	public String toString() {
		return "[" + label + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
	}
}
