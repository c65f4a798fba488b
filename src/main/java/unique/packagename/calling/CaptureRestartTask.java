/*
 * Restarts the client's stopped video source and reports an audio state of true for the primary
 * call.
 */
package unique.packagename.calling;

final class CaptureRestartTask implements Runnable {
    final PeerConnectionClient client;


    CaptureRestartTask(PeerConnectionClient client) {
        this.client = client;
    }


    public final void run() {
        // The flag makes repeat runs do nothing until a stop sets it again.
        if (this.client.videoSource != null && this.client.captureStopped) {
            this.client.events.onAudioStateChanged(this.client.primaryConnection.getCallId(), true);
            this.client.videoSource.restart();
            this.client.captureStopped = false;
        }
    }
}
