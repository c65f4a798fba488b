package unique.packagename.events.data;

import android.util.Log;

import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.EventsContract.GroupChatNotification.SubType;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;

/**
 * Group chat notification event. Each factory sets a subtype, stamps the current time in
 * milliseconds and keeps its payload in the data1 and data2 extras.
 */
public class GroupChatNotificationEventData extends GroupChatEventData {

	private static final String logTag = GroupChatNotificationEventData.class.getSimpleName();	
		
	/**
	 * Create change subject event
	 * @param from change originator
	 * @param subject new subject
	 * @param oldSubject old subject
	 */
	public static GroupChatNotificationEventData createSubjectChange(String from, String subject, String oldSubject) {
		// Subject change keeps the old subject in data1 and the new one in data2, and names the
		// thread after the new subject.
		GroupChatNotificationEventData notification = new GroupChatNotificationEventData(from, (new Date()).getTime(), SubType.SUBJECT_CHANGE);
		notification.thread = new ThreadData(notification, subject);
		notification.putExtra("data1", oldSubject);
		notification.putExtra("data2", subject);
		return notification;
	}		
	
	
	/**
	 * Create photo change event 
	 * @param from change originator
	 * @param groupHasPhoto new value of hasPhoto flag 
	 */
	public static GroupChatNotificationEventData createPhotoChange(String from, boolean groupHasPhoto) {
		GroupChatNotificationEventData notification = new GroupChatNotificationEventData(from, (new Date()).getTime(), SubType.PHOTO_CHANGE);
		// store the change time when the group has a photo
		if (groupHasPhoto) {
			// With a photo, data1 holds the time of the change in milliseconds as a decimal
			// string. Without a photo, data1 is not set at all.
			long millis = (new Date()).getTime();
			String hasPhoto = Long.toString(millis); 
			notification.putExtra("data1", hasPhoto);
		}
		return notification;
	}
			
	/**
	 * Create new group event notification 
	 * @param from first user originator
	 * @param subject new group subject
	 * @param members list to first user object (tel full name)
	 */
	public static GroupChatNotificationEventData createNewGroup(String from, String subject, Collection<GroupChatMemberData> members) {
		// A new group names the thread after its subject. It stores the subject in data2 and the
		// member JSON array in data1, the reverse of the subject-change layout.
		GroupChatNotificationEventData notification = new GroupChatNotificationEventData(from, (new Date()).getTime(), SubType.NEW_GROUP);
		notification.thread = new ThreadData(notification, subject);
		notification.putExtra("data2", subject);
		JSONArray membersJ = GroupChatNotificationEventData.membersToJson(members);
		notification.putExtra("data1", membersJ.toString());
		return notification;
	}
		
	/**
	 * Create a new join group event
	 * @param from first user originator
	 */
	public static GroupChatNotificationEventData parseReplay(String from) {
		// Builds a join-group event that carries no extras.
		return new GroupChatNotificationEventData(from, (new Date()).getTime(), SubType.JOIN_GROUP);
	}
		
	/**
	 * Create add member event
	 * @param from first user originator
	 * @param members list to member object (tel, full name)
	 */
	public static GroupChatNotificationEventData createAddMembers(String from, Collection<GroupChatMemberData> members) {
		GroupChatNotificationEventData notification = new GroupChatNotificationEventData(from, (new Date()).getTime(), SubType.ADD_MEMBER);
		JSONArray membersJ = GroupChatNotificationEventData.membersToJson(members);
		notification.putExtra("data1", membersJ.toString());
		return notification;
	}
		
	/**
	 * Create remove member event
	 * @param from first user originator
	 */
	public static GroupChatNotificationEventData createDelMember(String from, String unregister, String threadId) {
		// data1 holds the removed member as given in unregister, and data2 the thread id.
		GroupChatNotificationEventData notification = new GroupChatNotificationEventData(from, (new Date()).getTime(), SubType.DEL_MEMBER);
		notification.putExtra("data1", unregister);
		notification.putExtra("data2", threadId);
		return notification;
	}
		
	/**
	 * Create leave group event
	 * @param from first user originator
	 */
	public static GroupChatNotificationEventData createLeaveGroup(String from) {
		return new GroupChatNotificationEventData(from, (new Date()).getTime(), SubType.LEAVE_GROUP);
	}
		
	/**
	 * Create add admins event
	 * @param from first user originator
	 * @param users multiple admins list
	 * @param threadId thread identifier
	 */
	public static GroupChatNotificationEventData createAddAdmins(String from, String users, String threadId) {
		// data1 holds the admins string as passed, and data2 the thread id. The same layout is
		// used for removing admins.
		GroupChatNotificationEventData notification = new GroupChatNotificationEventData(from, (new Date()).getTime(), SubType.ADD_ADMINS);
		notification.putExtra("data1", users);
		notification.putExtra("data2", threadId);
		return notification;
	}
		
	/**
	 * Create del admins event
	 * @param from first user originator
	 * @param admin removed admins
	 * @param threadId thread identifier
	 */
	public static GroupChatNotificationEventData createDelAdmins(String from, String admin, String threadId) {
		GroupChatNotificationEventData notification = new GroupChatNotificationEventData(from, (new Date()).getTime(), SubType.DEL_ADMINS);
		notification.putExtra("data1", admin);
		notification.putExtra("data2", threadId);
		return notification;
	}
	
	
	/**
	 * Private, so notifications are only made through the factories. The subtype code comes from
	 * the SubType enum.
	 */
	private GroupChatNotificationEventData(String displayName, long date, SubType subType) {
		super(displayName, date);
		this.subType = subType.getSubtype();
	}
	
	/**
	 * Builds one object per member: "l" from the member param th_pa_data1 and "dn" from the
	 * display name. Two members give [{"l":…,"dn":…},{"l":…,"dn":…}], and an empty collection
	 * gives []. A null value leaves its key out, because org.json's put removes the mapping.
	 */
	public static JSONArray membersToJson(Collection<GroupChatMemberData> members) {
		JSONArray membersJ;
		try {
			// add participants to json array
			membersJ = new JSONArray();
			for (GroupChatMemberData child: members) {
				JSONObject childJ = new JSONObject();
				childJ.put("l", child.getData("th_pa_data1"));
				childJ.put("dn", child.getDisplayName());
				membersJ.put(childJ);
			}			
		} catch (JSONException e) {
			// Returns null instead of a partial array when any put fails.
			Log.e(logTag, "Cannot create json members", e);
			membersJ = null;
		}
		return membersJ;
	}
}
