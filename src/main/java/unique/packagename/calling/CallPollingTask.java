/*
 * Polls a PeerConnectionClient for statistics: each run requests stats, then schedules a new task
 * under this class's name with a 1000 ms value.
 */
package unique.packagename.calling;

class CallPollingTask implements Runnable {
    final PeerConnectionClient owner;

    CallPollingTask(PeerConnectionClient client) {
        owner = client;
    }

    @Override
    public void run() {
        owner.requestStats();
        owner.executor.executeAtTime(CallPollingTask.class.getSimpleName(), 1000L, new CallPollingTask(owner));
    }
}
