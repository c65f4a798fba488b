package unique.packagename.calling;

/**
 * Each run polls stats once, then schedules a fresh task 1000 ms later on the owner's executor.
 */
class CallPollingTask implements Runnable {
    final PeerConnectionClient owner;

    private CallPollingTask(PeerConnectionClient client) {
        owner = client;
    }

    // package-level entry point used by the owning client
    CallPollingTask(PeerConnectionClient client, byte marker) {
        this(client);
    }

    @Override
    public void run() {
        owner.requestStats();
        owner.executor.executeAtTime(CallPollingTask.class.getSimpleName(), 1000L, new CallPollingTask(owner));
    }
}
