package unique.packagename.events.entry;

import com.jalvatra.contacts.Contact;

import unique.packagename.contacts.ContactCallback;
import unique.packagename.events.data.EventData;

/**
 * Receives the asynchronous contact result, stores it on the holder, then rebinds name, subtitle
 * and avatar. A result that comes after the row was recycled for another event is dropped.
 */
final class ContactLoadCallback implements ContactCallback {
	final EventEntry entry;
	private final EntryHolder holder;
	private final EventData event;

	public ContactLoadCallback(EventEntry entry, EntryHolder holder) {
		this.entry = entry;
		this.holder = holder;
		this.event = holder.eventData;
	}

	@Override
	public final void onContactSelected(Contact contact) {
		if (holder.eventData != event) {
			return;
		}
		holder.contact = contact;
		entry.bindHeader(holder);
	}
}
