/*
 * Receives peer connection callbacks for one session. Signaling changes are handled inline: they
 * set the CLOSED call state or report media and hold state from the local SDP's audio direction.
 * ICE connection changes and added streams are queued on the session executor as IceConnectionTask
 * and AddStreamTask. ICE gathering changes are stored on the session and raised as executor
 * signals. setPeerConnection has to run before any signaling change arrives, because
 * onSignalingChange uses the connection without a null check.
 */
package unique.packagename.calling;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaSdp.MediaState;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.CallState;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.PeerConnection.IceGatheringState;
import org.webrtc.PeerConnection.Observer;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.SessionDescriptionParser;

final class PeerConnectionObserver implements Observer {
	PeerConnection peerConnection;
	final PeerConnectionClient session;

	PeerConnectionObserver(final PeerConnectionClient session) {
		this.session = session;
	}

	@Override
	public final void onIceCandidate(IceCandidate candidate) {
	}

	@Override
	public final void onSignalingChange(SignalingState state) {
		if (SignalingState.CLOSED.equals(state)) {
			this.peerConnection.setCallState(CallState.CLOSED);
		} else {
			// Nothing is reported until a local description exists, because the hold state is read
			// from it.
			if (this.peerConnection.getLocalDescription() != null) {
				SessionDescriptionParser sdpParser = SessionDescriptionParser.parseSdp(this.peerConnection.getLocalDescription().description);
				// In STABLE state, the local audio direction decides the report: sendrecv means no
				// hold, sendonly means local hold, recvonly means remote hold, and any other
				// direction reports nothing.
				if (SignalingState.STABLE.equals(state)) {
					if (MediaState.SENDRECV.equals(sdpParser.getAudioSdp().getMediaState())) {
						this.session.events.onMediaStateChanged(true, this.peerConnection.getCallId(), false, false);
					} else if (MediaState.SENDONLY.equals(sdpParser.getAudioSdp().getMediaState())) {
						this.session.events.onMediaStateChanged(true, this.peerConnection.getCallId(), true, false);
					} else if (MediaState.RECVONLY.equals(sdpParser.getAudioSdp().getMediaState())) {
						this.session.events.onMediaStateChanged(true, this.peerConnection.getCallId(), false, true);
					}
				} else {
					// Any signaling state other than STABLE or CLOSED reports media as not
					// started.
					this.session.events.onMediaStateChanged(false, this.peerConnection.getCallId(), false, false);
				}
			}
		}
	}

	@Override
	public final void onIceConnectionChange(IceConnectionState state) {
		this.session.executor.execute(new IceConnectionTask(this, state));
	}

	@Override
	public final void onIceGatheringChange(IceGatheringState state) {
		new StringBuilder("IceGatheringState: ").append(state);
		this.session.iceGatheringState = state;
		// The event name matches the one SdpHandler waits for with executeOnSignal, so COMPLETE
		// releases a pending LocalDescriptionReadyTask.
		this.session.executor.triggerSignal(state.name());
	}

	@Override
	public final void onIceConnectionReceivingChange(boolean receiving) {
	}

	@Override
	public final void onAddStream(MediaStream stream) {
		new StringBuilder("onAddStream ").append(stream);
		this.session.executor.execute(new AddStreamTask(this, stream));
	}

	@Override
	public final void onRemoveStream(MediaStream stream) {
		new StringBuilder("onRemoveStream ").append(stream);
	}

	@Override
	public final void onDataChannel(DataChannel dc) {
		// A data channel is never expected, so receiving one is treated as a session error.
		this.session.reportError(new StringBuilder("AppRTC doesn't use data channels, but got: ").append(dc.label()).append(" anyway!").toString());
	}

	@Override
	public final void onRenegotiationNeeded() {
	}

	@Override
	public final void setPeerConnection(PeerConnection peerConnection) {
		this.peerConnection = peerConnection;
	}
}
