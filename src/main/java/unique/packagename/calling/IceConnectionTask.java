/*
 * Reacts on the session executor to an ICE connection state change. CONNECTED tells the listener
 * whether video is enabled, and FAILED reports a session error. Every other state, DISCONNECTED
 * included, does nothing.
 */
package unique.packagename.calling;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection.IceConnectionState;

final class IceConnectionTask implements Runnable {
	final PeerConnectionObserver observer;
	final IceConnectionState state;

	IceConnectionTask(PeerConnectionObserver observer, IceConnectionState state) {
		this.observer = observer;
		this.state = state;
	}

	@Override
	public final void run() {
		new StringBuilder("IceConnectionState: ").append(this.state);
		if (this.state == IceConnectionState.CONNECTED) {
			CallListener callListener = this.observer.session.events;
			PeerConnectionClient peerConnectionClient = this.observer.session;
			MediaStream firstStream;
			boolean onVideoEnabledChanged;
			// Video counts as enabled only if the primary connection exists, its first stream
			// exists and has a video track, and that track is enabled; any missing link gives
			// false.
			if (peerConnectionClient.primaryConnection != null && (firstStream = peerConnectionClient.primaryConnection.getFirstStream()) != null && firstStream.hasVideoTrack()) {
				onVideoEnabledChanged = firstStream.getVideoTrack().enabled();
			} else {
				onVideoEnabledChanged = false;
			}
			callListener.onVideoEnabledChanged(onVideoEnabledChanged);
			return;
		}
		if (this.state != IceConnectionState.DISCONNECTED && this.state == IceConnectionState.FAILED) {
			this.observer.session.reportError("ICE connection failed.");
		}
	}
}
