/*
 * Turns the primary connection's local video on or off on the client thread, as queued by
 * setVideoEnabled. Disabling only mutes the track. Enabling unmutes an existing track and
 * re-offers with an ICE restart if an earlier answer rejected video. If the stream has no video
 * track, it builds one and re-offers.
 */
package unique.packagename.calling;

import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

final class VideoEnableTask implements Runnable {
    final PeerConnectionClient client;

    final boolean enabled;


    VideoEnableTask(PeerConnectionClient client, boolean enabled) {
        this.client = client;
        this.enabled = enabled;
    }


    public final void run() {
        if (this.client.primaryConnection != null && !this.client.hasError) {
            MediaStream mediaStream = this.client.primaryConnection.getFirstStream();

            if (this.enabled) {
                if (mediaStream.hasVideoTrack()) {
                    // Set when a remote answer gave video port 0, which muted the track, so video
                    // must be renegotiated with fresh ICE.
                    if (this.client.iceRestartPending) {
                        this.client.localVideoTrack.setEnabled(true);
                        this.client.primaryConnection.setCallState(PeerConnection.CallState.SENDING_REINVITE);

                        MediaConstraints sdpMediaConstraints = PeerConnectionClient.createSdpConstraints(true, true);
                        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));

                        this.client.primaryConnection.createOffer(sdpMediaConstraints);
                        // Cleared so that later enables just unmute the track.
                        this.client.iceRestartPending = false;
                    } else {
                        this.client.localVideoTrack.setEnabled(true);
                    }
                } else {
                    VideoTrack videoTrack = this.client.createLocalVideoTrack();
                    // Without a capturer no track exists, so the stream stays audio-only.
                    if (videoTrack == null) {
                        return;
                    }
                    mediaStream.addTrack(videoTrack);
                    this.client.primaryConnection.setCallState(PeerConnection.CallState.SENDING_REINVITE);
                    this.client.primaryConnection.createOffer(PeerConnectionClient.createSdpConstraints(true, true));
                }
            } else {
                // Muting keeps the track in the stream, so no new offer is sent.
                if (mediaStream.hasVideoTrack()) {
                    this.client.localVideoTrack.setEnabled(false);
                }
            }
        }
    }
}
