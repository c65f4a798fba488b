/*
 * Updates the group-chat info screen when this group's notification URI changes, choosing what to
 * do from the URI's subtype query parameter. A subject change takes the new name from data2, and a
 * photo change reloads the avatar. Membership and admin changes reload the thread from
 * GroupChatRepository into activity.groupChat and rebind the fragment. Being removed, or leaving
 * when data1 is "me", switches the screen to the non-participant state.
 */
package unique.packagename.messages.groupchat;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import unique.packagename.events.EventsContract.GroupChatNotification;

final class GroupChatInfoObserver extends ContentObserver {
    final GroupChatInfoActivity activity;

    GroupChatInfoObserver(GroupChatInfoActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        StringBuilder stringbuilder = new StringBuilder("NotificationContentObserver.onChange: ");
        stringbuilder.append(uri);
        String subType = uri.getQueryParameter("subtype");
        // A missing or empty subtype is ignored; a value not defined in SubType makes valueOf
        // throw.
        if (!TextUtils.isEmpty(subType)) {
            switch (GroupChatNotification.SubType.valueOf(subType)) {
                case SUBJECT_CHANGE:
                    String newSubject = uri.getQueryParameter("data2");
                    activity.infoFragment.setSubject(newSubject);
                    break;
                case PHOTO_CHANGE:
                    activity.infoFragment.loadAvatar();
                    break;
                case LEAVE_GROUP:
                    // data1 must be present for LEAVE_GROUP. When someone else left, the thread is
                    // reloaded and the case ends here; only "me" falls through.
                    if (!uri.getQueryParameter("data1").equals("me")) {
                        activity.groupChat = GroupChatRepository.getInstance().findThreadByNumber(activity, activity.groupChat.number);
                        activity.infoFragment.bindThreadData(activity.groupChat);
                        break;
                    }
                    // we left the group ourselves: same as being removed
                case DEL_YOU:
                    activity.infoFragment.showNotParticipantState();
                    break;
                case ADD_MEMBER:
                case DEL_MEMBER:
                case ADD_ADMINS:
                case DEL_ADMINS:
                case JOIN_GROUP:
                    // Reloading replaces groupChat with the repository copy, so any change made to
                    // the in-memory object and not saved is discarded.
                    activity.groupChat = GroupChatRepository.getInstance().findThreadByNumber(activity, activity.groupChat.number);
                    activity.infoFragment.bindThreadData(activity.groupChat);
                    break;
                default:
                    break;
            }
        }
    }
}
