/*
 * After a remote description is set, raises the LOCAL_HOLD signal on the session executor if the
 * call is in local hold. Other states, an unset connection or a session error do nothing.
 */
package unique.packagename.calling;

import org.webrtc.PeerConnection.CallState;

final class SetRemoteSuccessTask implements Runnable {
	final SdpHandler handler;

	SetRemoteSuccessTask(SdpHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (this.handler.peerConnection != null && !this.handler.session.hasError) {
			switch (this.handler.peerConnection.getCallState()) {
				case LOCAL_HOLD:
					PeerConnectionClient peerConnectionClient = this.handler.session;
					peerConnectionClient.executor.triggerSignal(CallState.LOCAL_HOLD.name());
					return;
				default:
					return;
			}
		}
	}
}
