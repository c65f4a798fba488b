/*
 * Follows the same flow as image attachments, but for markers with type:'1'. handleContent stores
 * the RID and caption. It reads the trailing {…} block with parseMetadata to get a duration and a
 * replyTo event id used as the tag.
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

public class ReplayAttachmentDataParser extends BaseEventDataParser implements TextEventDataParser {
    private static final String logTag = ReplayAttachmentDataParser.class.getSimpleName();

    /**
     * The whole-body check behind accepts and matchesBody only needs some ~[...] holding type:'1',
     * so the stricter pattern below may still find nothing.
     */
    private static final Pattern markerPattern = Pattern.compile("~\\[.*type:\\'1\\'.*\\].*");

    private static final Pattern attachmentPattern = Pattern.compile("~\\[ATT\\sRID:\\'(.*)\\'\\stype:\\'1\\'\\sext:'([\\w\\.]*)\\'(?:\\sor:'([\\w\\.]*)')?(?: caption:\\'(.*)\\')?\\](?:(\\{.*\\}))?");

    public ReplayAttachmentDataParser() {
    }

    @Override
    public final boolean accepts(JSONObject json) {
        return matchesBody(json.optString("mb"));
    }

    @Override
    public final boolean matchesBody(String messageBody) {
        Matcher matcher = markerPattern.matcher(messageBody);
        return matcher.matches();
    }

    @Override
    public final String handleContent(EventData eventData, String messageBody, SipUri from) {
        eventData.subType = 3;
        Matcher matcher = attachmentPattern.matcher(messageBody);
        if (matcher.find()) {
            try {
                eventData.putExtra("data1", matcher.group(1));
                // Group 4 is the optional caption and is null when absent.
                eventData.putExtra("data5", matcher.group(4));
                if (!TextUtils.isEmpty(matcher.group(5))) {
                    // A null payload leaves the extras written above as they are.
                    EventPayload metaData = parseMetadata(matcher.group(5));
                    if (metaData != null) {
                        if (metaData.duration != null) {
                            // The duration is narrowed with intValue before it is stored in data4.
                            eventData.putExtra("data4", metaData.duration.intValue());
                        }
                        MetadataReplay replyTo;
                        // The tag is set only when replyTo exists and its eventId is non-empty;
                        // otherwise any earlier tag stays.
                        if ((replyTo = metaData.replyTo) != null && !TextUtils.isEmpty(replyTo.eventId)) {
                            eventData.tag = replyTo.eventId;
                        }

                    }
                }
            } catch (NumberFormatException e) {
                Log.e(logTag, "AttachmentManager error parsing attachments", e);
            }
        }
        return messageBody;
    }
}
