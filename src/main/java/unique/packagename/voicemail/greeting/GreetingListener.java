/*
 * Callback through which the greeting manager reports each transfer status.
 */
package unique.packagename.voicemail.greeting;

public interface GreetingListener {
    void onStatus(GreetingManager.Status status);
}
