/*
 * Runs on the LOCAL_HOLD signal: makes the other call primary, then releases its stream hold and
 * offers media again.
 */
package unique.packagename.calling;

final class ResumeHeldCallTask implements Runnable {
    final PeerConnectionClient client;


    ResumeHeldCallTask(PeerConnectionClient client) {
        this.client = client;
    }


    public final void run() {
        this.client.swapConnections();
        this.client.setLocalHold(false);
    }
}
