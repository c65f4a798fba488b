/*
 * Hands the peer connection's local description, read when the task runs, to the listener along
 * with the call id and state. It is skipped on a session error, an unset connection or a CLOSED
 * call state.
 */
package unique.packagename.calling;

import org.webrtc.PeerConnection.CallState;

final class LocalDescriptionReadyTask implements Runnable {
	final SdpHandler handler;

	LocalDescriptionReadyTask(SdpHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (!this.handler.session.hasError && this.handler.peerConnection != null && !CallState.CLOSED.equals(this.handler.peerConnection.getCallState())) {
			this.handler.session.events.onLocalDescriptionReady(this.handler.peerConnection.getCallId(), this.handler.peerConnection.getCallState(), this.handler.peerConnection.getLocalDescription());
		}
	}
}
