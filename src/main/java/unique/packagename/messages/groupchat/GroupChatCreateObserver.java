/*
 * Watches group-chat notification changes while a new group is being created, and closes the
 * creation screen once that group is reported. Only a NEW_GROUP notification whose data2 equals
 * the pending thread's name counts. If it carries no error parameter, the chat is opened using the
 * URI's last path segment as its id. The progress dialog is then dismissed and the activity
 * finished, whether or not there was an error.
 */
package unique.packagename.messages.groupchat;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import unique.packagename.events.EventsContract.GroupChatNotification;

final class GroupChatCreateObserver extends ContentObserver {
    final GroupChatCreateActivity activity;

    GroupChatCreateObserver(GroupChatCreateActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        // Nothing happens until the activity has set groupThread; notifications that arrive
        // earlier are dropped, not queued.
        if (activity.groupThread != null) {
            StringBuilder stringbuilder = new StringBuilder("NotificationContentObserver.onChange: ");
            stringbuilder.append(uri);
            String subType = uri.getQueryParameter("subtype");
            if (!TextUtils.isEmpty(subType)) {
                switch (GroupChatNotification.SubType.valueOf(subType)) {
                    case NEW_GROUP:
                        // data2 must be present in a NEW_GROUP URI, since equals is called on it.
                        if (uri.getQueryParameter("data2").equals(activity.groupThread.name)) {
                            if (TextUtils.isEmpty(uri.getQueryParameter("error"))) {
                                activity.openGroupChat(uri.getLastPathSegment());
                            }

                            activity.dismissProgressDialog();
                            activity.finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
