/*
 * Handles a remote stream added to the peer connection, run on the session executor. A stream with
 * more than one audio or video track is reported as a session error, and a stream with exactly one
 * video track has it enabled and drawn into the session's remote renderer.
 */
package unique.packagename.calling;

import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

final class AddStreamTask implements Runnable {
	final PeerConnectionObserver observer;
	final MediaStream stream;

	AddStreamTask(PeerConnectionObserver observer, MediaStream stream) {
		this.observer = observer;
		this.stream = stream;
	}

	@Override
	public final void run() {
		if (this.stream.audioTracks.size() > 1 || this.stream.videoTracks.size() > 1) {
			this.observer.session.reportError(new StringBuilder("Weird-looking stream: ").append(this.stream).toString());
		} else if (this.stream.videoTracks.size() == 1) {
			VideoTrack track = this.stream.videoTracks.get(0);
			track.setEnabled(true);
			track.addRenderer(new VideoRenderer(this.observer.session.remoteRender));
		} else if (this.observer.peerConnection.hasVideoTrack()) {
			this.observer.session.localVideoTrack.setEnabled(false);
		}
	}
}
