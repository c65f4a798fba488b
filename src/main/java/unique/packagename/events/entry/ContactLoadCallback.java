package unique.packagename.events.entry;

import com.jalvatra.contacts.Contact;

import unique.packagename.contacts.ContactCallback;

/**
 * Receives the asynchronous contact result, stores it on the holder, then rebinds name, subtitle
 * and avatar.
 */
final class ContactLoadCallback implements ContactCallback {
	final EventEntry entry;
	private final EntryHolder holder;

	public ContactLoadCallback(EventEntry entry, EntryHolder holder) {
		this.entry = entry;
		this.holder = holder;
	}

	@Override
	public final void onContactSelected(Contact contact) {
		holder.contact = contact;
		entry.bindHeader(holder);
	}
}
