/*
 * Formats message events for notifications: the sender's display name, the body text, a one-line
 * summary for inbox lists, and the PendingIntents opened from a tap or from the view-image action.
 * The summary and title share one name lookup. The content intent adds a back stack only when no
 * call is in progress.
 */
package unique.packagename.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.util.Pair;

import com.jalvatra.contacts.Contact;

import java.util.Set;

import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactResolver;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.features.attachment.AttachmentViewerActivity;
import unique.packagename.messages.MessagesFragmentActivity;

final class MessageEventFormatter extends EventFormatter {

    @Override
    public final String createTitle(Context context, EventData e, ContactResolver contacts) {
        return getSenderName(e, contacts);
    }

    /**
     * Falls back in order: the resolved contact's name, then the thread name, then the event's own
     * display name.
     */
    private static String getSenderName(EventData e, ContactResolver contacts) {
        final Contact contact = contacts.findContactForEvent(e, false);
        return contact != null ? contact.name : e.thread != null ? e.thread.name : e.displayName;
    }

    @Override
    public final String createText(Context context, EventData e, ContactResolver contacts) {
        return bodyText(context, e);
    }

    @Override
    public final String createGroupText(Context context, EventData e, Set<Pair<String, Integer>> types, ContactResolver contacts) {
        // The types set is the set of notified conversation keys. With two or more keys, each line
        // gets a "Name: " prefix so lines from different chats can be told apart. With one key,
        // the title already names the sender.
        final String sender = types.size() > 1 ? getSenderName(e, contacts) + ": " : "";
        final String body = bodyText(context, e);
        return sender + body;
    }

    @Override
    public final PendingIntent createAttachmentIntent(Context context, ImageAttachmentEventData event) {
        final Intent activity = new Intent(context, AttachmentViewerActivity.class);
        AttachmentViewerActivity.putImageData(activity, event);

        // The back stack opens the message screen for the same SIP address beneath the attachment
        // viewer, so Back returns to that conversation. FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with request code 12.
        final Intent up = MessagesFragmentActivity.createIntent(context, event.toSipFormattedUri(), null);
        return TaskStackBuilder
                .create(context)
                .addNextIntent(up)
                .addNextIntent(activity)
                .getPendingIntent(12, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public final PendingIntent createContentIntent(Context context, EventData e) {
        final Intent intent = MessagesFragmentActivity.createIntent(context, e.toSipFormattedUri(), null);
        // During a call, only the messages activity is launched. Otherwise the declared parent
        // stack is rebuilt under it. Either way, the event id, narrowed to int, is the request
        // code, so events with different ids get separate PendingIntents.
        if (CallActivity.isInCall()) {
            return PendingIntent.getActivity(context, (int) e.eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return TaskStackBuilder.create(context)
                    .addParentStack(MessagesFragmentActivity.class)
                    .addNextIntent(intent)
                    .getPendingIntent((int) e.eventId, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
