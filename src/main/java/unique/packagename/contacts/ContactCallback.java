package unique.packagename.contacts;

import com.jalvatra.contacts.Contact;

/**
 * Receives the contact found by a ContactResolver request.
 */
public interface ContactCallback
{

	/**
	 * Callback invoked by ContactResolver.
	 */
	void onContactSelected(Contact contact);
}
