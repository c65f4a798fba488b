/*
 * Wraps disconnectCall for one call id as a Runnable, doing the same work as DisconnectTask.
 */
package unique.packagename.calling;

final class HangupTask implements Runnable {
    final PeerConnectionClient client;

    final int callId;


    HangupTask(PeerConnectionClient client, int callId) {
        this.client = client;
        this.callId = callId;
    }


    public final void run() {
        this.client.disconnectCall(this.callId);
    }
}
