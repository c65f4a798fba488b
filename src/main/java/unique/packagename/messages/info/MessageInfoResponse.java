/*
 * Parses the one-to-one message info JSON into sent, confirmed and read dates; a missing or empty
 * key gives null, which MessageInfoDataFragment reads as that step not having happened.
 */
package unique.packagename.messages.info;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

import unique.packagename.util.DateFormatUtil;

final class MessageInfoResponse {

	final MessageInfoDataFragment owner;
	public final Date sentDate;
	public final Date confirmedDate;
	public final Date readDate;

	MessageInfoResponse(MessageInfoDataFragment owner, JSONObject messageInfoResponse) throws ParseException {
		this.owner = owner;
		sentDate = parseDate(messageInfoResponse.optString("st"));
		confirmedDate = parseDate(messageInfoResponse.optString("cf"));
		readDate = parseDate(messageInfoResponse.optString("rd"));
	}

	private static Date parseDate(String dateString) throws ParseException {
		if (!TextUtils.isEmpty(dateString)) {
			// The first "T" becomes a space before DateFormatUtil parses; a ParseException here
			// makes MessageInfoRequest return a failed response.
			return DateFormatUtil.parseDateTime(dateString.replaceFirst("T", " "));
		} else {
			return null;
		}
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder("MessageInfoResponse{");
		sb.append("sent=").append(sentDate);
		sb.append(", confirmed=").append(confirmedDate);
		sb.append(", read=").append(readDate);
		sb.append('}');
		return sb.toString();
	}
}
