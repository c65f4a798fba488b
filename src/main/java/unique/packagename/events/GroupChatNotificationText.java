/*
 * Builds the readable line shown for a group-chat notification event by picking a localized string
 * resource from the event's subtype. Incoming events pass display_name as the acting member.
 * Outgoing events use the _you variants, and several of them switch to an error string when
 * hasError is true. Extra arguments come from the event's data1 and data2 fields, whose content
 * depends on the subtype. Subtypes without a constant produce the not-implemented text.
 */
package unique.packagename.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import betlic.fortis.yungo.R;

import org.json.JSONArray;
import org.json.JSONException;

import unique.packagename.events.EventsContract.GroupChatNotification.SubType;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.util.StringUtils;

public final class GroupChatNotificationText {

	public static String getNotificationText(Context context, EventData event,
			String display_name) {
		SubType subType = SubType.fromSubtype(event.subType);
		// Integers outside 41 to 53 have no constant. They return the fallback here, before the
		// switch, because a switch on a null enum would throw a NullPointerException.
		if (subType == null) {
			return context.getString(R.string.gc_notification_is_not_implemented);
		}
		switch (subType) {
		case LEAVE_GROUP: {
			// Incoming events pass display_name into the string, while the outgoing variant takes
			// no argument.
			return event.isIncoming() ? context.getString(
					R.string.gc_notification_left, display_name) : context
					.getString(R.string.gc_notification_left_you);
		}
		case JOIN_GROUP: {
			return event.isIncoming() ? context.getString(
					R.string.gc_notification_join, display_name) : context
					.getString(R.string.gc_notification_join_you);
		}
		case DEL_GROUP: {
			return context.getString(R.string.gc_notification_group_del);
		}
		case NEW_GROUP: {
			// Without a conference id the creation is reported with the error string, and data2 is
			// never read.
			if (TextUtils.isEmpty(event.confId)) {
				return context
						.getString(R.string.gc_notification_group_create_err);
			}
			// data2 supplies the group name argument for both the incoming and outgoing strings.
			String groupName = event.getExtra("data2");
			return event.isIncoming() ? context.getString(
					R.string.gc_notification_group_create, display_name,
					groupName) : context.getString(
					R.string.gc_notification_group_create_you, groupName);
		}
		case ADD_MEMBER: {
			String addString = "";
			// data1 is parsed as a JSON array of member objects. An empty or null value skips
			// parsing and leaves addString empty.
			String json = event.getExtra("data1");
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONArray jsonArray = new JSONArray(json);
					// Display names are collected in array order and then passed to
					// StringUtils.join with a comma.
					String[] add = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						GroupChatMemberData member = GroupChatMemberData
								.fromJson(jsonArray.getJSONObject(i),
										GroupChatMemberData.Type.MEMBER);
						add[i] = member.getDisplayName();
					}
					addString = StringUtils.join(",", add);
				} catch (JSONException e) {
					Log.e("GroupChatBaseEventE", "", e);
				}
			}
			return event.isIncoming() ? context.getString(
					R.string.gc_notification_added, display_name, addString)
					: context.getString(R.string.gc_notification_added_you,
							addString);
		}
		case DEL_MEMBER: {
			// DEL_MEMBER, ADD_ADMINS and DEL_ADMINS read their extra argument from data2 as plain
			// text, unlike ADD_MEMBER's JSON in data1.
			String del = event.getExtra("data2");
			return event.isIncoming() ? context.getString(
					R.string.gc_notification_deleted, display_name, del)
					: context.getString(R.string.gc_notification_deleted_you,
							del);
		}
		case DEL_YOU: {
			// DEL_YOU ignores direction and always uses the local-removal string with
			// display_name.
			return context.getString(R.string.gc_notification_deleted_local,
					display_name);
		}
		case SUBJECT_CHANGE: {
			// In every variant, data1 (original) is passed before data2 (subject).
			String subject = event.getExtra("data2");
			String original = event.getExtra("data1");
			// Only outgoing events check hasError, so an incoming change is reported normally even
			// when the error flag is set.
			return event.isIncoming() ? context.getString(
					R.string.gc_notification_subject, display_name, original,
					subject) : (event.hasError() ? context.getString(
					R.string.gc_notification_subject_err, original, subject)
					: context.getString(R.string.gc_notification_subject_you,
							original, subject));
		}
		case PHOTO_CHANGE: {
			// An empty or null data1 selects the _deleted string. For outgoing events hasError is
			// tested first and takes precedence over that check.
			return event.isIncoming() ? (TextUtils
					.isEmpty(event.getExtra("data1")) ? context
					.getString(R.string.gc_notification_avatar_deleted,
							display_name) : context.getString(
					R.string.gc_notification_avatar, display_name))
					: (event.hasError() ? context
							.getString(R.string.gc_notification_avatar_err)
							: TextUtils.isEmpty(event
									.getExtra("data1")) ? context
									.getString(R.string.gc_notification_avatar_deleted_you)
									: context
											.getString(R.string.gc_notification_avatar_you));
		}
		case VIDEO_CHANGE: {
			// Follows the same decision order as PHOTO_CHANGE, using the video strings.
			return event.isIncoming() ? (TextUtils
					.isEmpty(event.getExtra("data1")) ? context
					.getString(R.string.gc_notification_video_deleted,
							display_name) : context.getString(
					R.string.gc_notification_video, display_name))
					: (event.hasError() ? context
							.getString(R.string.gc_notification_video_err)
							: TextUtils.isEmpty(event
									.getExtra("data1")) ? context
									.getString(R.string.gc_notification_video_deleted_you)
									: context
											.getString(R.string.gc_notification_video_you));
		}
		case ADD_ADMINS: {
			String add = event.getExtra("data2");
			return event.isIncoming() ? context.getString(
					R.string.gc_notification_add_admin, display_name, add)
					: context.getString(R.string.gc_notification_add_admin_you,
							add);
		}
		case DEL_ADMINS: {
			String del = event.getExtra("data2");
			return event.isIncoming() ? context.getString(
					R.string.gc_notification_del_admin, display_name, del)
					: context.getString(R.string.gc_notification_del_admin_you,
							del);
		}
		// FAKE yields an empty string rather than the fallback text.
		case FAKE:
			return "";
		}
		// The compiler requires this return. Every current SubType has its own case, so it runs
		// only for a constant added without one.
		return context.getString(R.string.gc_notification_is_not_implemented);
	}
}
