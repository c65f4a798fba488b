/*
 * Observes SDP results for a session and moves each one onto the session executor. A created
 * description becomes a SetLocalDescriptionTask. A successful local set queues a
 * LocalDescriptionReadyTask, either at once or on the COMPLETE signal raised by
 * PeerConnectionObserver. A successful remote set runs a SetRemoteSuccessTask. Create and set
 * failures become session errors.
 */
package unique.packagename.calling;

import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.IceGatheringState;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class SdpHandler implements SdpObserver {
	PeerConnection peerConnection;
	final PeerConnectionClient session;

	public SdpHandler(PeerConnectionClient session) {
		this.session = session;
	}

	@Override
	public final void onCreateSuccess(SessionDescription sdp) {
		this.session.executor.execute(new SetLocalDescriptionTask(this, sdp));
	}

	@Override
	public final void onSetLocalSuccess() {
		Runnable localDescriptionReadyTask = new LocalDescriptionReadyTask(this);
		// The local description is reported only once ICE gathering has completed.
		if (IceGatheringState.COMPLETE.equals(this.session.iceGatheringState)) {
			this.session.executor.execute(localDescriptionReadyTask);
		} else {
			this.session.executor.executeOnSignal(IceGatheringState.COMPLETE.name(), localDescriptionReadyTask);
		}
	}

	@Override
	public final void onSetRemoteSuccess() {
		this.session.executor.execute(new SetRemoteSuccessTask(this));
	}

	@Override
	public final void onCreateFailure(String error) {
		this.session.reportError(new StringBuilder("createSDP error: ").append(error).toString());
	}

	@Override
	public final void onSetFailure(String error) {
		// Only set failures also raise onSdpError; create failures are reported solely through
		// reportError.
		this.session.reportError(new StringBuilder("setSDP error: ").append(error).toString());
		this.session.events.onSdpError();
	}

	@Override
	public final void setPeerConnection(PeerConnection peerConnection) {
		this.peerConnection = peerConnection;
	}
}
