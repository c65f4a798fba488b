package unique.packagename.voicemail.greeting;

import java.io.File;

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

    /**
     * Replaces the greeting on the server with the recorded file.
     */
    public final void uploadGreeting(File file) {
        new GreetingUploadThread(this, file).start();
    }

    /**
     * Drops the listener, so statuses of transfers still running go nowhere.
     */
    public final void releaseResources() {
        listener = null;
    }

    final void notifyStatus(Status status) {
        GreetingListener current = listener;
        if (current != null) {
            current.onStatus(status);
        }
    }
}
