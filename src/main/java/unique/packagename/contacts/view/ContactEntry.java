/*
 * Holds extra data for one contact: its ids, a marker flag, a detail string and a photo URI.
 */
package unique.packagename.contacts.view;

public final class ContactEntry {
	long contactId;
	long rawContactId;
	boolean hasYungo = false;
	boolean checked = false;
	String detail;
	public String photoUri;

	ContactEntry(long contactId, long rawContactId) {
		this.contactId = contactId;
		this.rawContactId = rawContactId;
	}
}
