package unique.packagename.events.entry;

import com.jalvatra.contacts.Contact;

import unique.packagename.contacts.ContactCallback;
import unique.packagename.events.data.EventData;

/**
 * Stores the contact it finds on the holder and loads that contact's avatar. When no contact is
 * found, the avatar loads with a null path and a null name. A result that comes after the row was
 * recycled for another card is dropped.
 */
final class ContactLookupListener implements ContactCallback {
    private final ContactVCardViewHolder holder;
    private final EventData card;

    public ContactLookupListener(ContactVCardEntryType owner, ContactVCardViewHolder holder) {
        this.holder = holder;
        this.card = holder.eventData;
    }

    @Override
    public final void onContactSelected(Contact cnt) {
        if (holder.eventData != card) {
            return;
        }
        holder.contact2 = cnt;
        if (holder.contact2 != null) {
            holder.imageLoader.displayAvatar(holder.contact2.getAvatar(), holder.avatarView2, holder.contact2.name);
        } else {
            holder.imageLoader.displayAvatar((String) null, holder.avatarView2, (String) null);
        }
    }
}
