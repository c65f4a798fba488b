/*
 * Completion hooks for PushRegistrar.register, called on its worker thread.
 */
package unique.packagename.service.cloud;

public interface RegistrationCallback
{
    /**
     * Success
     */
    void onSuccess();

    /**
     * Failure
     */
    void onFailure();
}
