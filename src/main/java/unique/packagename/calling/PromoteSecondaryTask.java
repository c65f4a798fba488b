/*
 * Promotes the secondary connection to primary for resetPeerConnection.
 */
package unique.packagename.calling;

final class PromoteSecondaryTask implements Runnable {
    final PeerConnectionClient client;

    final int callId;


    PromoteSecondaryTask(PeerConnectionClient client, int callId) {
        this.client = client;
        this.callId = callId;
    }


    public final void run() {
        this.client.primaryConnection = null;
        // With primary cleared, the swap leaves secondary null, and the new primary gets callId if
        // its id is still -1.
        this.client.swapConnections();
        this.client.assignCallId(this.callId);
    }
}
