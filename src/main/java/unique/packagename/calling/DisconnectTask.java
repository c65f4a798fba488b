/*
 * Runs disconnectCall for one call id; destroyPeerConnection queues it onto the client's executor
 * thread.
 */
package unique.packagename.calling;

final class DisconnectTask implements Runnable {
    final PeerConnectionClient client;

    final int callId;


    DisconnectTask(PeerConnectionClient client, int callId) {
        this.client = client;
        this.callId = callId;
    }


    public final void run() {
        this.client.disconnectCall(this.callId);
    }
}
