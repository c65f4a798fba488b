/*
 * Handles bodies that carry a type '6' file marker and sets subType 6. The RID goes to data1 and
 * the extension to data3. When JSON metadata follows the bracket, its file name, size, content
 * type and reply target are copied into the event as well. handleContent casts its argument, so it
 * must receive a FileEventData. A ClassCastException is not caught by the NumberFormatException
 * handler.
 */
package unique.packagename.events.data.parser;

import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.FileEventData;
import unique.packagename.events.json.EventPayload;
import unique.packagename.events.json.MetadataReplay;

public final class FileEventDataParser extends BaseEventDataParser implements TextEventDataParser {

    protected final static Pattern FILE_PATTERN = Pattern.compile("~\\[.*type:\\'6\\'.*\\].*", Pattern.DOTALL);
    /**
     * The extension group stops at the first quote, and the following .* lets further attributes
     * sit before the bracket. For example, "~[ATT RID:'r1' type:'6' ext:'pdf' x:'y']{...}" gives
     * r1, pdf and the JSON.
     */
    protected final static Pattern FILE_ATTACHMENT_PATTERN = Pattern.compile(
            "~\\[ATT\\sRID:\\'(.*)\\'\\stype:\\'6\\'\\sext:\\'([^\\']*)\\'.*\\](?:(\\{.*\\}))?", Pattern.DOTALL);

    @Override
    public final boolean accepts(JSONObject json) {
        return matchesBody(json.optString("mb"));
    }

    @Override
    public final boolean matchesBody(String body) {
        return FILE_PATTERN.matcher(body).matches();
    }

    @Override
    public final String handleContent(EventData eventData, String body, SipUri from) {
        eventData.subType = 6;

        Matcher matcher = FILE_ATTACHMENT_PATTERN.matcher(body);
        if (matcher.find()) {
            try {
                FileEventData fileEventData = (FileEventData) eventData;
                fileEventData.putExtra("data1",matcher.group(1));
                fileEventData.putExtra("data3",matcher.group(2));
                // Without metadata only data1 and data3 are set.
                if (!TextUtils.isEmpty(matcher.group(3))) {
                    EventPayload payload = parseMetadata(matcher.group(3));
                    if (payload != null) {
                        fileEventData.putExtra("data5",payload.fileName);
                        long size = payload.size;
                        // The size is written straight into the extras map under the plain key
                        // "size", as a decimal string, not through putExtra.
                        fileEventData.extras.put("size", Long.toString(size));
                        fileEventData.putExtra("data6",payload.contentType);
                        MetadataReplay replyTo = payload.replyTo;
                        if (replyTo != null && !TextUtils.isEmpty(replyTo.eventId)) {
                            // The reply id becomes the tag only when it is non-empty.
                            eventData.tag = replyTo.eventId;
                        }
                    }
                }
            } catch (NumberFormatException ex) {
                Log.e("FileDataParser", "cannot parse data:" + eventData + " from body:" + body);
            }
        }
        return body;
    }
}
