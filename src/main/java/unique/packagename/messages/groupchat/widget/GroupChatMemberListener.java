package unique.packagename.messages.groupchat.widget;

import unique.packagename.events.data.thread.params.GroupChatMemberData;

/**
 * Events of a group's member list.
 */
public interface GroupChatMemberListener {
    void onMembersCountChanged(int numberOfParticipants);

    void onMemberClick(GroupChatMemberData member);
}
