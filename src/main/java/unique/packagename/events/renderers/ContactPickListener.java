/*
 * Receives an asynchronous contact lookup result for one rendered event. If the holder still shows
 * that event, it stores the contact and redraws the sender name.
 */
package unique.packagename.events.renderers;

import com.jalvatra.contacts.Contact;

import unique.packagename.contacts.ContactCallback;
import unique.packagename.events.data.EventData;

final class ContactPickListener implements ContactCallback
{
    private final ItemViewHolder holder;
    final EventItemRenderer renderer;
    private final EventData event;

    public ContactPickListener(EventItemRenderer renderer, ItemViewHolder holder) {
        this.renderer = renderer;
        this.holder = holder;
        // Captures the event at creation, so a later result can tell whether the holder has since
        // been rebound to another event.
        this.event = holder.event;
    }

    @Override
    public final void onContactSelected(Contact contact) {
        // A late result for an event the holder no longer shows is dropped.
        if (holder.event != event) {
            return;
        }
        holder.contact = contact;
        EventItemRenderer.bindSenderName(holder);
    }
}
