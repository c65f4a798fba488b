/*
 * Holds the views of a contact card row, filled in by ContactVCardEntryType.newView, plus the
 * contact found by lookup.
 */
package unique.packagename.events.entry;

import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatra.contacts.Contact;

import unique.packagename.events.entry.callbacks.Releasable;
import unique.packagename.widget.SendingProgressImageView;

public final class ContactVCardViewHolder extends EntryHolder {
    ImageView avatarView2;
    TextView nameView2;
    TextView phoneView;
    TextView dateView2;
    ImageView coverView;
    SendingProgressImageView stateView2;

    /**
     * Set by ContactLookupListener; null when the lookup found no contact.
     */
    Contact contact2;

    public ContactVCardViewHolder(Releasable callback) {
        super(callback);
    }
}
