/*
 * Holds one group member's delivery state parsed from a JSON object: a required login plus
 * optional confirmed and read dates, where a null date means that step has not happened.
 */
package unique.packagename.messages.info;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.util.DateFormatUtil;

final class MemberInfo {

	final GroupChatInfoFragment owner;
	final String login;
	final Date confirmedDate;
	final Date readDate;

	MemberInfo(GroupChatInfoFragment owner, JSONObject memberInfoResponse) throws ParseException, JSONException {
		this.owner = owner;
		// getString throws JSONException when the login key is missing, whereas optString gives an
		// empty string for an absent date key, which parseDate turns into null.
		this.login = memberInfoResponse.getString("l");
		confirmedDate = parseDate(memberInfoResponse.optString("cf"));
		readDate = parseDate(memberInfoResponse.optString("rd"));
	}

	public final boolean isConfirmed() {
		return confirmedDate != null;
	}

	public final boolean isRead() {
		return readDate != null;
	}

	private static Date parseDate(String dateString) throws ParseException {
		if (!TextUtils.isEmpty(dateString)) {
			// The first "T" becomes a space before DateFormatUtil parses the value; a parse
			// failure propagates as ParseException from the constructor.
			return DateFormatUtil.parseDateTime(dateString.replaceFirst("T", " "));
		} else {
			return null;
		}
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder("MemberInfo{");
		sb.append("login='").append(login).append('\'');
		sb.append(", confirmed=").append(confirmedDate);
		sb.append(", read=").append(readDate);
		sb.append('}');
		return sb.toString();
	}
}
