/*
 * Recognises image attachment bodies such as ~[ATT RID:'…' type:'0' ext:'…' caption:'…']{…} and
 * copies their parts into EventData extras. accepts and matchesBody only test that the whole body
 * is a ~[...] marker holding type:'0'. handleContent then pulls the fields out with the stricter
 * pattern and sets the reply tag from the trailing brace block.
 */
package unique.packagename.events.data.parser;

import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;

public final class ImageAttachmentDataParser extends BaseEventDataParser implements TextEventDataParser {

    private static final Pattern markerPattern = Pattern.compile("~\\[.*type:\\'0\\'.*\\].*");

    /**
     * Groups: 1 RID, 2 ext, 3 the optional or value, 4 the optional caption, 5 an optional
     * trailing {…} block.
     */
    private static final Pattern attachmentPattern = Pattern.compile("~\\[ATT\\sRID:\\'(.*)\\'\\stype:\\'0\\'\\sext:'([\\w\\.]*)\\'(?:\\sor:'([\\w\\.]*)')?(?: caption:\\'(.*)\\')?\\](?:(\\{.*\\}))?");

    public ImageAttachmentDataParser() {
    }

    @Override
    public boolean accepts(JSONObject json) {
        return matchesBody(json.optString("mb"));
    }

    @Override
    public boolean matchesBody(String messageBody) {
        Matcher matcher = markerPattern.matcher(messageBody);
        return matcher.matches();
    }

    @Override
    public String handleContent(EventData eventData, String messageBody, SipUri from) {
        // Set before matching, so the subtype holds even when the strict pattern finds nothing and
        // no extras are written.
        eventData.subType = 2;

        Matcher matcher = attachmentPattern.matcher(messageBody);
        if (matcher.find()) {
            try {
                // Example: ~[ATT RID:'abc' type:'0' ext:'jpg'] gives data1 "abc", data3 "jpg" and
                // a null caption for data5.
                eventData.putExtra("data1", matcher.group(1));
                eventData.putExtra("data3", matcher.group(2));
                eventData.putExtra("data5", matcher.group(4));
                if (!TextUtils.isEmpty(matcher.group(5))) {
                    String tag = extractReplayText(matcher.group(5));
                    if (!TextUtils.isEmpty(tag)) {
                        eventData.tag = tag;
                    }
                }
            } catch (NumberFormatException e) {
                Log.e("ImageAttachmentDataParser", "AttachmentManager error parsing attachments", e);
            }
        }
        return messageBody;
    }
}
