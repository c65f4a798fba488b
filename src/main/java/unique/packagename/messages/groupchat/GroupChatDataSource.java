/*
 * Storage contract for group chat threads keyed by thread number, implemented by
 * GroupChatRepository.
 */
package unique.packagename.messages.groupchat;

import android.content.Context;

import unique.packagename.events.data.thread.GroupChatThreadData;

public interface GroupChatDataSource {
  void saveThread(Context context, String number, GroupChatThreadData data);

  GroupChatThreadData findThreadByNumber(Context context, String number);
}
