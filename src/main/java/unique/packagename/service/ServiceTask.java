package unique.packagename.service;

/**
 * A piece of work that needs the running SipService; run on the service's engine thread.
 */
public abstract class ServiceTask {

    public abstract void execute(SipService service);
}
