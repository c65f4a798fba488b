/*
 * Watches group chat notification URIs and updates GroupChatActivity from them. The subtype query
 * parameter selects the case, and data1 or data2 carries the value. A subject or photo change
 * refreshes the action bar. Membership events set the user's own status, show either the input bar
 * or the blocked bar, and then rebuild the options menu.
 */
package unique.packagename.messages;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.thread.params.GroupChatMemberData;

final class GroupChatNotificationObserver extends ContentObserver
{
	final GroupChatActivity activity;

	GroupChatNotificationObserver(GroupChatActivity activity, Handler handler)
	{
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange, Uri uri)
	{
		String subtype;

		new StringBuilder("NotificationContentObserver.onChange: ").append(uri);

		subtype = uri.getQueryParameter("subtype");
		// Without a subtype nothing happens, and a subtype name that is not in the enum makes
		// valueOf throw IllegalArgumentException.
		if (TextUtils.isEmpty(subtype)) return;

		switch (EventsContract.GroupChatNotification.SubType.valueOf(subtype))
		{
			case SUBJECT_CHANGE:
			{
				String eventData = uri.getQueryParameter("data2");
				activity.actionBarView.setTitle(eventData);
				break;
			}

			case PHOTO_CHANGE:
			{
				activity.refreshAvatar();
				activity.actionBarView.loadAvatar(activity.groupId, activity.threadData);
				break;
			}

			case ADD_MEMBER:
			case JOIN_GROUP:
			case DEL_MEMBER:
			{
				// Any of these three events marks the user as joined and shows the input bar, with
				// the same effect as refreshBottomBar.
				this.activity.threadData.setOwnStatus(GroupChatMemberData.Status.JOINED);
				final GroupChatMessagesFragment f = this.activity.getThreadFragment();
				f.bottomBarContainer.setVisibility(View.VISIBLE);
				f.blockedBar.setVisibility(View.GONE);
				this.activity.invalidateOptionsMenu();
				break;
			}
			case LEAVE_GROUP:
			{
				String eventData = uri.getQueryParameter("data1");
				// Only the user's own departure, sent with data1 equal to "me", changes state, and
				// other members leaving are ignored.
				boolean itsMe = eventData.equals("me");
				if (itsMe)
				{
					this.activity.threadData.setOwnStatus(GroupChatMemberData.Status.LEFT);
					this.activity.getThreadFragment().hideBackground();
					this.activity.invalidateOptionsMenu();
				}
				break;
			}
			case DEL_YOU:
			{
				this.activity.threadData.setOwnStatus(GroupChatMemberData.Status.DELETED);
				this.activity.getThreadFragment().hideBackground();
				this.activity.invalidateOptionsMenu();
				break;
			}
			default:
			{
				break;
			}
		}
	}
}
