/*
 * Handles bodies that carry a type '5' marker: it sets subType 5, passes the text after the marker
 * to the vCard event's parseReplay, and takes a reply id from the first JSON object in the body.
 * The patterns use DOTALL, so multi-line vCard text still matches. handleContent casts its
 * argument, so it must receive a ContactVCardEventData.
 */
package unique.packagename.events.data.parser;

import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.events.data.EventData;

public final class ContactVCardEventDataParser extends BaseEventDataParser implements TextEventDataParser {

    protected final static Pattern VCARD_PATTERN = Pattern.compile("~\\[.*type:\\'5\\'.*\\].*", Pattern.DOTALL);
    /**
     * Group 1 is the optional JSON right after the bracket and group 2 everything after it. Both
     * .* are greedy, so group 1 runs to the last '}' in the body.
     */
    protected final static Pattern VCARD_ATTACHMENT_PATTERN = Pattern.compile(
            "~\\[ATT\\sRID:\\'.*\\'\\stype:\\'5\\'\\sext:\\'.*\\'\\](?:(\\{.*\\}))?(.*)", Pattern.DOTALL);
    /**
     * Spans from the first '{' in the body to the last '}', wherever they occur.
     */
    protected final static Pattern VCARD_META_PATTERN = Pattern.compile("(?:(\\{.*\\}))", Pattern.DOTALL);

    @Override
    public final boolean accepts(JSONObject json) {
        return matchesBody(json.optString("mb"));
    }

    @Override
    public final boolean matchesBody(String body) {
        return VCARD_PATTERN.matcher(body).matches();
    }

    @Override
    public final String handleContent(EventData eventData, String body, SipUri from) {
        eventData.subType = 5;

        Matcher matcher = VCARD_ATTACHMENT_PATTERN.matcher(body);
        // parseReplay receives the vCard text, which is group 2.
        if (matcher.find()) {
            try {
                ((ContactVCardEventData) eventData).parseReplay(matcher.group(2));
            } catch (NumberFormatException ex) {
                Log.e("ContactVCardDataParser", "cannot parse data:" + eventData + " from body:" + body);
            }
        }

        // This second scan runs even when the attachment pattern did not match, so a reply id is
        // still taken from any braces in the body.
        matcher = VCARD_META_PATTERN.matcher(body);
        if (matcher.find()) {
            try {
                if (!TextUtils.isEmpty(matcher.group(1))) {
                    String replayId = extractReplayText(matcher.group(1));
                    // Only a non-empty reply id replaces the existing tag.
                    if (!TextUtils.isEmpty(replayId)) {
                        eventData.tag = replayId;
                    }
                }
            } catch (NumberFormatException ex) {
                Log.e("ContactVCardDataParser", "cannot parse data:" + eventData + " from body:" + body);
            }
        }
        return body;
    }
}
