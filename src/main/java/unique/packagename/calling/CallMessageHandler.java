package unique.packagename.calling;

import android.os.Handler;
import android.os.Message;

import org.webrtc.PeerConnection.CallState;

/**
 * Dispatches on message.what. 1 hides the call controls, 3 sends a re-invite offer and 4 ends the call.
 * Other codes are ignored.
 */
final class CallMessageHandler extends Handler {
	final CallActivity activity;

	CallMessageHandler(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
			case 1:
				this.activity.showControls(false, false);
				return;
			case 3:
				if (this.activity.peerManager != null) {
					PeerConnectionClient peerConnectionClient = this.activity.peerManager;
					boolean onHold = this.activity.callClient.isCallOnHold(this.activity.peerManager.getCallId());
					// No re-invite is sent without a primary connection or after an error. The
					// state is set to SENDING_REINVITE before the offer is made, and the first
					// createOffer flag is the inverse of onHold, so a held call re-offers without media.
					if (peerConnectionClient.primaryConnection != null && !peerConnectionClient.hasError) {
						peerConnectionClient.primaryConnection.setCallState(CallState.SENDING_REINVITE);
						if (onHold) {
							peerConnectionClient.createOffer(false, true);
							return;
						} else {
							peerConnectionClient.createOffer(true, true);
							return;
						}
					}
					return;
				}
				return;
			case 4:
				String tag = CallActivity.TAG;
				this.activity.endCall();
				return;
			default:
				return;
		}
	}
}
