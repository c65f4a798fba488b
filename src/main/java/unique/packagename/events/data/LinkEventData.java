/*
 * Models a link message: the raw text goes in data1 and the first URL found in it goes in data2.
 * The display body prefers the stored URL, but parses the text again when data2 is empty.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.jalvatra.sip.SipFormattedUri;

import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;

import unique.packagename.messages.MessageHtmlFormatter;

public class LinkEventData extends EventData {

	//creator method
	public static EventData createLink(SipFormattedUri from, String sms) {
		EventData created = new LinkEventData(from, (new Date()).getTime(), sms);
		created.confId = UUID.randomUUID().toString().substring(2, 8);
		return created;
	}

	private LinkEventData(SipFormattedUri to, long date, String sms) {
		super(to, date, 0);
		this.subType = 7;
		putExtra("data1", sms);
		// parseReplay yields null when URL_PATTERN finds no match, so data2 can stay empty for
		// plain text.
		String body = parseReplay(sms);
		putExtra("data2", body);
	}

	public LinkEventData() {
		super();
	}

	public LinkEventData(EventData event) {
		super(event);
	}

	public LinkEventData(Cursor cursor) {
		super(cursor);
	}

	@Override
	public final String getFooter() {
		return getExtra("data1");
	}

	@Override
	public final String getBody() {
		return toContentValues();
	}

	public final String toContentValues() {
		return TextUtils.isEmpty(getExtra("data2"))
				? parseReplay(getExtra("data1"))
				: getExtra("data2");
	}

	/**
	 * Returns capture group 1 of the first URL_PATTERN match, or null when nothing matches.
	 */
	public static String parseReplay(String sms) {
		String urlText = null;
		Matcher matcher = MessageHtmlFormatter.URL_PATTERN.matcher(sms);
		if (matcher.find()) {
			urlText = matcher.group(1);
		}
		return urlText;
	}
}
