/*
 * Recognises bodies that are a web link, optionally preceded by a {…} metadata block. It stores
 * the link and its parseReplay result on a LinkEventData and returns the link without the block.
 */
package unique.packagename.events.data.parser;

import android.text.TextUtils;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.LinkEventData;

public final class LinkDataParser extends BaseEventDataParser implements TextEventDataParser {

    private static final Pattern linkPattern = Pattern.compile("(?:(\\{.*\\}))?((http|https):\\/\\/.*)", Pattern.DOTALL);

    public LinkDataParser() {
    }

    @Override
    public boolean accepts(JSONObject json) {
        return matchesBody(json.optString("mb"));
    }

    @Override
    public boolean matchesBody(String body) {
        return linkPattern.matcher(body).matches();
    }

    @Override
    public String handleContent(EventData eventData, String messageBody, SipUri from) {
        // Callers must pass a LinkEventData; any other EventData throws ClassCastException here.
        LinkEventData linkEventData = (LinkEventData) eventData;
        linkEventData.subType = 7;
        Matcher matcher = linkPattern.matcher(messageBody);
        if (matcher.find()) {
            if (!TextUtils.isEmpty(matcher.group(1))) {
                String tag = extractReplayText(matcher.group(1));
                if (!TextUtils.isEmpty(tag)) {
                    linkEventData.tag = tag;
                }
            }
            messageBody = matcher.group(2);
        }

        linkEventData.subType = 7;
        linkEventData.putExtra("data1", messageBody);
        linkEventData.putExtra("data2", LinkEventData.parseReplay(messageBody));

        return messageBody;
    }
}
