package unique.packagename.voicemail.greeting;

/**
 * Listener callbacks come from the worker threads, not from the thread that called deleteGreeting.
 */
@Deprecated
public final class GreetingManager {

    public enum Status {
        UPLOAD_OK,
        UPLOAD_ERROR,
        DELETE_OK,
        DELETE_ERROR
    }

    /**
     * May be null; statuses are then dropped.
     */
    public GreetingListener listener;

    public final void deleteGreeting() {
        new GreetingDeleteThread(this).start();
    }

    final void notifyStatus(Status status) {
        if (listener != null) {
            listener.onStatus(status);
        }
    }
}
