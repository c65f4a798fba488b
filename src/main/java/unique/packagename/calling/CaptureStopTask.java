/*
 * Stops the client's running video source and reports an audio state of false for the primary
 * call.
 */
package unique.packagename.calling;

final class CaptureStopTask implements Runnable {
    final PeerConnectionClient client;


    CaptureStopTask(PeerConnectionClient client) {
        this.client = client;
    }


    public final void run() {
        // Acts only while capture runs, so a second stop does nothing.
        if (this.client.videoSource != null && !this.client.captureStopped) {
            this.client.events.onAudioStateChanged(this.client.primaryConnection.getCallId(), false);
            this.client.videoSource.stop();
            this.client.captureStopped = true;
        }
    }
}
