/*
 * Builds type-1 events for server records whose "s" field is "c" or "f". It starts from the common
 * fields set by the base parse, then adjusts direction and display name. It then looks up a
 * matching contact to build the conversation thread attached to the event. The thread is marked
 * ONLY_INSERT.
 */
package unique.packagename.events.data.parser;

import com.jalvatra.contacts.Contact;

import org.json.JSONObject;

import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.ThreadData;

public final class ContactEventDataParser extends BaseEventDataParser {

    @Override
    public final EventData parse(JSONObject json) {
        EventData eventData = super.parse(json);
        eventData.type = 1;

        // The raw "cd" string goes into data1, while the same key read as an int below serves as
        // the duration.
        eventData.putExtra("data1",json.optString("cd"));

        // optInt yields 0 when "cd" is missing or not numeric. For example, sb "in" with cd "0"
        // gives direction 2, and cd "42" keeps direction 1.
        int duration = json.optInt("cd");
        int direction = isIncoming(json.optString("sb"));
        // incoming with zero duration is stored as direction 2
        eventData.direction = direction == 1 && duration == 0 ? 2 : direction;

        if (json.optString("rs").startsWith("88881")) {
            eventData.subType = -1;
        }

        // This runs before the thread is built, because the fallback ThreadData takes its name
        // from displayName.
        if (eventData.pay) {
            eventData.setDisplayName(json.optString("rs"));
        }
        Contact contact = ContactSourceHolder.contactSource.findContactForEvent(eventData, false);
        ThreadData threadData;
        if (contact != null) {
            threadData = ThreadData.fromContact(eventData, contact);
        } else {
            threadData = new ThreadData(eventData, eventData.displayName);
        }
        threadData.operation = ThreadData.Operation.ONLY_INSERT;
        eventData.thread = threadData;
        return eventData;
    }

    @Override
    public final boolean accepts(JSONObject json) {
        return "c".equals(json.optString("s")) || "f".equals(json.optString("s"));
    }

}
