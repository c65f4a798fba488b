/*
 * Turns the group message info JSON array into MemberInfo objects, one per element in order, and
 * lets GroupChatInfoFragment pick out members that got the message but have not read it.
 */
package unique.packagename.messages.info;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

final class GroupMessageInfoResponse {

	final GroupChatInfoFragment owner;
	public final List<MemberInfo> members;

	GroupMessageInfoResponse(GroupChatInfoFragment owner, JSONArray jsonArray) throws ParseException, JSONException {
		this.owner = owner;
		this.members = new ArrayList<>();

		// A null array yields an empty list; an element that fails to parse aborts the constructor
		// with its exception.
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				this.members.add(new MemberInfo(owner, jsonArray.getJSONObject(i)));
			}
		}
	}

	/**
	 * Returns a new list of members with a confirmed date but no read date; read members are left
	 * out even when also confirmed.
	 */
	final List<MemberInfo> getConfirmedUnread() {
		List<MemberInfo> confirmedUnreadMembers = new ArrayList<>();
		for (MemberInfo memberInfo : this.members) {
			if (memberInfo.isConfirmed() && !memberInfo.isRead()) {
				confirmedUnreadMembers.add(memberInfo);
			}
		}
		return confirmedUnreadMembers;
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder("GroupMessageInfoResponse{");
		sb.append(", list=").append(members);
		sb.append('}');
		return sb.toString();
	}
}
