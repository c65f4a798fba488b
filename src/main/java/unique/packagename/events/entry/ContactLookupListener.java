package unique.packagename.events.entry;

import com.jalvatra.contacts.Contact;

import unique.packagename.contacts.ContactCallback;

/**
 * Stores the contact it finds on the holder and loads that contact's avatar. When no contact is
 * found, the avatar loads with a null path and a null name.
 */
final class ContactLookupListener implements ContactCallback {
    private final ContactVCardViewHolder holder;

    public ContactLookupListener(ContactVCardEntryType owner, ContactVCardViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onContactSelected(Contact cnt) {
        holder.contact2 = cnt;
        if (holder.contact2 != null) {
            holder.imageLoader.displayAvatar(holder.contact2.getAvatar(), holder.avatarView2, holder.contact2.name);
        } else {
            holder.imageLoader.displayAvatar((String) null, holder.avatarView2, (String) null);
        }
    }
}
