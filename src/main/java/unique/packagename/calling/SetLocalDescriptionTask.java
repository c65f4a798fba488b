/*
 * Applies a newly created SDP as the local description, on the session executor. It is skipped
 * when the connection is unset, the session has an error or the call is CLOSED. An answer whose
 * video media uses port 0 marks an ICE restart as pending, and an offer may first have its
 * fingerprint attributes filtered out.
 */
package unique.packagename.calling;

import org.webrtc.PeerConnection.CallState;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescription.Type;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.SessionDescriptionParser.FilterBuilder;

final class SetLocalDescriptionTask implements Runnable {
	final SdpHandler handler;
	final SessionDescription description;

	SetLocalDescriptionTask(SdpHandler handler, SessionDescription description) {
		this.handler = handler;
		this.description = description;
	}

	@Override
	public final void run() {
		if (this.handler.peerConnection != null && !this.handler.session.hasError && !CallState.CLOSED.equals(this.handler.peerConnection.getCallState())) {
			StringBuilder sb = new StringBuilder("Set local SDP from ");
			sb.append(this.description.type).append(" sdp:").append(this.description.description);
			if (Type.ANSWER.equals(this.description.type)) {
				SessionDescriptionParser parser = SessionDescriptionParser.parseSdp(this.description.description);
				// In SDP, port 0 rejects that media line; an answer with no video section leaves
				// the flag untouched.
				if (parser.getVideoSdp() != null && parser.getVideoSdp().getPort() == 0) {
					this.handler.session.iceRestartPending = true;
				}
			} else if (Type.OFFER.equals(this.description.type) && this.handler.peerConnection.hasParameter("noFingerprint")) {
				// Strip the fingerprint attributes from the offer when the connection asks for it.
				SessionDescriptionParser parser = SessionDescriptionParser.parseSdp(this.description.description);
				FilterBuilder filterBuilder = parser.getFilterBuilder();
				if (filterBuilder.getAudioFilter() != null) {
					filterBuilder.getAudioFilter().addFilterOutAttr("fingerprint");
				}

				if (filterBuilder.getVideoFilter() != null) {
					filterBuilder.getVideoFilter().addFilterOutAttr("fingerprint");
				}

				filterBuilder.build();
				// The filtered text replaces the description in place, so the same object goes to
				// setLocalDescription.
				this.description.description = parser.getModifiedDescription().description;
			}
			this.handler.peerConnection.setLocalDescription(this.description);
		}
	}
}
