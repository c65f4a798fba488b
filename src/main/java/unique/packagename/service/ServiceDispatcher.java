package unique.packagename.service;

/**
 * Starts and stops the SipService and hands it the tasks posted by the app. The application
 * installs the instance (VippieApplication.onCreate).
 */
public abstract class ServiceDispatcher implements ServiceTaskRunner {

    private static ServiceDispatcher instance;

    public static synchronized void setInstance(ServiceDispatcher dispatcher) {
        instance = dispatcher;
    }

    public static synchronized ServiceDispatcher getInstance() {
        return instance;
    }

    public static ServiceTaskRunner getTaskRunner() {
        return getInstance();
    }

    /** The connected service, or null while it is not bound. */
    public abstract SipService getService();

    /** Starts the service and connects to it. */
    public abstract void start();

    /** Disconnects from the service and stops it; queued tasks are dropped. */
    public abstract void stop();

    /** Runs the task on the service's engine thread, starting the service when needed. */
    public abstract void post(ServiceTask task);

    public final void dispatch(ServiceTask task) {
        post(task);
    }

    @Override
    public final void enqueue(ServiceTask task) {
        post(task);
    }
}
