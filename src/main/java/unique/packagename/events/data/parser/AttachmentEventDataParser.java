/*
 * Recognises message bodies that carry a type '2' attachment marker and copies the attachment
 * details into the event. accepts passes the "mb" field to matchesBody. handleContent sets subType
 * 4 and stores the RID in data1. When a JSON object follows the closing bracket, it is read with
 * the shared parseMetadata helper to get a duration and a reply target. The body is always
 * returned unchanged.
 */
package unique.packagename.events.data.parser;

import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.events.json.EventPayload;
import unique.packagename.events.json.MetadataReplay;

/**
 * Parses attachment messages of type 2.
 */
public class AttachmentEventDataParser extends BaseEventDataParser implements TextEventDataParser {

	private static final String TAG = AttachmentEventDataParser.class.getSimpleName();
	/**
	 * matches() needs the whole body to fit, and without DOTALL a body that contains a line break
	 * never matches.
	 */
	private static final Pattern ATTACHMENT_PATTERN = Pattern.compile("~\\[.*type:\\'2\\'.*\\].*");
	/**
	 * Group 1 is the RID, group 2 the extension and group 3 the optional trailing JSON. For
	 * example, "~[ATT RID:'abc' type:'2' ext:'jpg']{...}" gives "abc", "jpg" and "{...}".
	 */
	private static final Pattern ATTACHMENT_FILE_PATTERN = Pattern.compile("~\\[ATT\\sRID:\\'(.*)\\'\\stype:\\'2\\'\\sext:\\'(.*)\\'\\](?:(\\{.*\\}))?");

    @Override
    public final boolean accepts(JSONObject json) {
        return matchesBody(json.optString("mb"));
    }

    @Override
	public final boolean matchesBody(String body) {
		return ATTACHMENT_PATTERN.matcher(body).matches();
	}

	@Override
	public final String handleContent(EventData eventData, String body, SipUri from) {
		eventData.subType = 4;
		Matcher matcher = ATTACHMENT_FILE_PATTERN.matcher(body);
		if (matcher.find()) {
			try {
				eventData.putExtra("data1",matcher.group(1));
				// Without metadata only data1 is set, and tag and data4 keep whatever they held
				// before.
				if (!TextUtils.isEmpty(matcher.group(3))) {
					EventPayload payload = parseMetadata(matcher.group(3));
					if (payload != null) {
						if (payload.duration != null) {
							// The duration is truncated to an int before it is stored.
							eventData.putExtra("data4",payload.duration.intValue());
						}
						MetadataReplay replyTo = payload.replyTo;
						if (replyTo != null && !TextUtils.isEmpty(replyTo.eventId)) {
							// The tag holds the id of the event this attachment replies to, and
							// only a non-empty id replaces it.
							eventData.tag = replyTo.eventId;
						}
					}
				}
			} catch (NumberFormatException ex) {
				Log.e(TAG, "AttachmentManager error parsing attachments", ex);
			}
		}
		return body;
	}

}
