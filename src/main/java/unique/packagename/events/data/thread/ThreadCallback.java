/*
 * Receives a numeric code and notice of group chat threads added or removed.
 */
package unique.packagename.events.data.thread;

public interface ThreadCallback {

    void onCode(int code);

    void onThreadAdded(GroupChatThreadData chatThread);

    void onThreadRemoved(GroupChatThreadData chatThread);

}
