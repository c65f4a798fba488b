package unique.packagename.events.renderers;

import com.jalvatra.contacts.Contact;

import unique.packagename.contacts.ContactCallback;

/**
 * Receives the asynchronous contact lookup result for one holder and refreshes its sender name.
 */
final class ContactPickListener implements ContactCallback
{
    private final ItemViewHolder holder;
    final EventItemRenderer renderer;

    public ContactPickListener(EventItemRenderer renderer, ItemViewHolder holder) {
        this.renderer = renderer;
        this.holder = holder;
    }

    @Override
    public final void onContactSelected(Contact contact) {
        // The name is re-rendered through the same rules, so an outgoing event keeps the "you"
        // label.
        holder.contact = contact;
        EventItemRenderer.bindSenderName(holder);
    }
}
