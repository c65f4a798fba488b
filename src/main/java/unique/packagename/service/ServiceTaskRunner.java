package unique.packagename.service;

/**
 * Queue of tasks for the SipService; they run in order once the service is available.
 */
public interface ServiceTaskRunner {

    void enqueue(ServiceTask task);
}
