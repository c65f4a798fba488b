/*
 * Process-wide store for group chat threads: lookups query the content provider by thread number,
 * and saves persist through the thread object itself.
 */
package unique.packagename.messages.groupchat;

import android.content.Context;
import android.database.Cursor;

import unique.packagename.events.GroupChatThreadsContract;
import unique.packagename.events.data.thread.GroupChatThreadData;

public class GroupChatRepository implements GroupChatDataSource {

  private static GroupChatRepository instance;

  // Prevent direct instantiation.
  protected GroupChatRepository() {}

  /**
   * Creates the single instance on first use under a class lock; all callers share it, and its
   * synchronized methods run saves and lookups one at a time.
   */
  public static GroupChatDataSource getInstance() {

    synchronized (GroupChatRepository.class) {
      if (instance == null) {
        instance = new GroupChatRepository();
      }
    }

    return instance;
  }

  @Override
  public final synchronized void saveThread(Context context, String number, GroupChatThreadData groupChatThreadData) {
    // The number argument overrides the thread's own number before persisting.
    groupChatThreadData.number = number;
    groupChatThreadData.persist(context, groupChatThreadData.number, groupChatThreadData.type, false);
  }

  @Override
  public final synchronized GroupChatThreadData findThreadByNumber(Context context, String number) {
    Cursor cursor = context.getContentResolver().query(GroupChatThreadsContract.groupChatThreadsUri,
        GroupChatThreadsContract.groupChatThreadsProjection, "th_number=?", new String[]{number}, null);

    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          return new GroupChatThreadData(cursor);
        }
      } finally {
        cursor.close();
      }
    }

    return null;

  }

}
