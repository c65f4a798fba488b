package unique.packagename.messages.groupchat.widget;

import unique.packagename.events.data.thread.GroupChatThreadData;

/**
 * Host of the new-group screen: told when the user confirms the group to create.
 */
public interface GroupChatWidgetListener {
    void onGroupCreated(GroupChatThreadData thread);
}
