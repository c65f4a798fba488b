/*
 * Recognises location bodies ~[LOC J:'…'] with an optional trailing {…} block. handleContent
 * Base64-decodes the quoted text into a JSON array and copies each object's fields into extras,
 * then sets the reply tag from the block. Decoding and JSON errors are logged and stop only the
 * field copy; the tag step runs in its own try either way, and the body is returned unchanged.
 */
package unique.packagename.events.data.parser;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.LocationEventData;

public final class LocationDataParser extends BaseEventDataParser implements TextEventDataParser {

    private static final Pattern locationPattern = Pattern.compile("~\\[LOC\\sJ:\\'(.*)\\'\\](?:(\\{.*\\}))?", Pattern.DOTALL);

    public LocationDataParser() {
    }

    @Override
    public boolean accepts(JSONObject json) {
        return matchesBody(json.optString("mb"));
    }

    @Override
    public boolean matchesBody(String body) {
        return locationPattern.matcher(body).matches();
    }

    @Override
    public String handleContent(EventData eventData, String messageBody, SipUri from) {
        eventData.subType = 1;
        Matcher matcher = locationPattern.matcher(messageBody);
        if (matcher.find()) {
            try {
                // Base64.decode throws IllegalArgumentException on bad input; it is caught below
                // together with JSON errors.
                JSONArray jsonArray = new JSONArray(new String(Base64.decode(matcher.group(1), Base64.NO_WRAP)));
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Each object either carries "z", written to data3, or the other fields; a
                    // later object overwrites extras written by an earlier one.
                    if (obj.has("z")) {
                        eventData.putExtra("data3", obj.getString("z"));
                    } else {
                        if (obj.has("d")) {
                            eventData.putExtra("data4", obj.getString("d"));
                        }
                        // Example: decoded [{"lo":"1","la":"2"},{"z":"3"}] gives data1 "1", data2
                        // "2", data5 to data7 "" and data3 "3".
                        eventData.putExtra("data1", obj.optString("lo"));
                        // getString throws JSONException when "la" is missing, ending the loop;
                        // extras already written stay, while the optString fields fall back to an
                        // empty string.
                        eventData.putExtra("data2", obj.getString("la"));
                        eventData.putExtra("data5", obj.optString("n"));
                        eventData.putExtra("data6", obj.optString("u"));
                        eventData.putExtra("data7", obj.optString("a"));
                    }
                }
            } catch (JSONException | IllegalArgumentException e) {
                Log.e(LocationEventData.logTag, "", e);
            }

            try {
                if (!TextUtils.isEmpty(matcher.group(2))) {
                    String tag = extractReplayText(matcher.group(2));
                    if (!TextUtils.isEmpty(tag)) {
                        eventData.tag = tag;
                    }
                }
            } catch (NumberFormatException e) {
                Log.e("ImageAttachmentParser", "AttachmentManager error parsing attachments", e);
            }
        }
        return messageBody;
    }
}
