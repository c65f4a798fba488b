/*
 * Holds the shared contract for turning one event into notification strings and tap intents, and
 * the shared body-text rule that subclasses reuse. The body starts from the attachment description
 * for the event's subtype, and three subtypes then replace or extend it with event extras.
 */
package unique.packagename.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.util.Pair;

import java.util.Set;

import unique.packagename.contacts.ContactResolver;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.util.AttachmentType;

abstract class EventFormatter {
    abstract String createTitle(Context context, EventData e, ContactResolver contacts);

    abstract String createText(Context context, EventData e, ContactResolver contacts);

    abstract String createGroupText(Context context, EventData e, Set<Pair<String, Integer>> types, ContactResolver contacts);

    abstract PendingIntent createAttachmentIntent(Context context, ImageAttachmentEventData event);

    abstract PendingIntent createContentIntent(Context context, EventData e);

    /**
     * For subtype 0, the attachment description is discarded and extra "data1" is used. Subtype 5
     * appends a space and "data2", and subtype 6 appends "data5" with no separator. Every other
     * subtype returns the description alone.
     */
    protected static String bodyText(Context context, EventData e) {
        String result = AttachmentType.describeAttachment(context, e.subType);
        switch (e.subType) {
            case 0:
                result = e.getExtra("data1");
                break;
            case 5:
                result = result + " " + e.getExtra("data2");
                break;
            case 6:
                result = result + e.getExtra("data5");
                break;
            default:
                break;
        }
        return result;
    }
}
