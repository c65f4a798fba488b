/*
 * Callbacks the hosting activity implements to carry out the member, subject, add-member and leave
 * actions requested from the info screen.
 */
package unique.packagename.messages.groupchat;

import unique.packagename.events.data.thread.params.GroupChatMemberData;

public interface GroupChatInfoListener {
  void onKickMember(GroupChatMemberData data);

  void onSubjectChanged(String subject);

  void onMakeAdmin(GroupChatMemberData data);

  void onRemoveAdmin(GroupChatMemberData data);

  void onAddMember();

  void onLeaveGroup();
}
