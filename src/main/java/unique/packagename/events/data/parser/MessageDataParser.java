/*
 * Turns chat messages whose "s" is "m" into MessageEventData. parse fills the common fields, type,
 * confId and status from the JSON, then hands the body to handleContent. handleContent attaches an
 * insert-only thread built from a matching contact or from the display name. It then splits the
 * body into an optional ~[ID|CONF|READ:id] marker, an optional {…} metadata block and the text.
 */
package unique.packagename.events.data.parser;

import android.text.TextUtils;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.MessageEventData;
import unique.packagename.events.data.thread.ThreadData;

public final class MessageDataParser extends BaseEventDataParser implements TextEventDataParser {
    /**
     * Every part is optional and the last group takes the rest with DOTALL, so any string matches.
     * Example: ~[CONF:a1]hi gives group 1 CONF, group 2 a1 and group 4 hi.
     */
    public static final Pattern messagePattern = Pattern.compile("(?:~\\[(ID|CONF|READ):([0-9a-zA-Z]+)\\])?(?:(\\{.*\\}))?(.*)", Pattern.DOTALL);

    public MessageDataParser() {
    }

    @Override
    public EventData parse(JSONObject json) {
        EventData eventData = parseCommon(new MessageEventData(), json);
        eventData.type = 3;

        eventData.confId = json.optString("mid");
        updateStatus(eventData, json.optString("ms"), json.optString("mid"));

        String messageBody = json.optString("mb");
        // Command bodies get subType -1 and skip handleContent, so they get no thread and no data1
        // extra.
        if (messageBody.startsWith("SIPLINK_COMMAND")) {
            eventData.subType = -1;
        }  else {
            // from is null here, so the event keeps the number and display name already on it.
            handleContent(eventData, messageBody, null);
        }

        return eventData;
    }

    @Override
    public boolean accepts(JSONObject json) {
        return "m".equals(json.optString("s"));
    }

    @Override
    public boolean matchesBody(String messageBody) {
        return true;
    }

    @Override
    public String handleContent(EventData eventData, String messageBody, SipUri from) {
        if (from != null) {
            eventData.setFormattedNumber(from.number);
            eventData.setDisplayName(from.displayName);
        }

        Contact contact = ContactSourceHolder.contactSource.findContactForEvent(eventData, false);
        if (contact != null) {
            ThreadData threadData = ThreadData.fromContact(eventData, contact);
            threadData.operation = ThreadData.Operation.ONLY_INSERT;
            eventData.thread = threadData;
        } else {
            ThreadData threadData = new ThreadData(eventData, eventData.displayName);
            threadData.operation = ThreadData.Operation.ONLY_INSERT;
            eventData.thread = threadData;
        }

        eventData.subType = 0;
        Matcher matcher = messagePattern.matcher(messageBody);
        if (matcher.find()) {
            final String type = matcher.group(1);
            // Without a marker, direction and state stay as they were. ID sets direction 1 and
            // state 0; CONF and READ set direction 0 with state 2 or 3.
            if ("ID".equals(type)) {
                eventData.direction = 1;
                eventData.state = 0;
            } else if ("CONF".equals(type)) {
                eventData.direction = 0;
                eventData.state = 2;
            } else if ("READ".equals(type)) {
                eventData.direction = 0;
                eventData.state = 3;
            }

            // Without a marker id, confId stays the "mid" value set in parse.
            if (matcher.group(2) != null) {
                eventData.confId = matcher.group(2);
            }

            eventData.putExtra("data1", matcher.group(4)); // group 3 - metadata

            // The returned body drops the marker but keeps the metadata block: ~[ID:7]{…}hi
            // returns {…}hi, while data1 holds only hi.
            String metadata = "";
            if (!TextUtils.isEmpty(matcher.group(3))) {
                metadata = matcher.group(3);
                String tag = extractReplayText(metadata);

                if (!TextUtils.isEmpty(tag)) {
                    eventData.tag = tag;
                }
            }

            // group 3 is metadata.
            messageBody = metadata + matcher.group(4);
        } else {
            eventData.putExtra("data1", messageBody);
        }
        return messageBody;
    }
}
