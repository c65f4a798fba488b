/*
 * Mutable cache record for BaseContactProvider: a loaded flag, a contact array and three maps, all
 * reset together by clearCache.
 */
package unique.packagename.contacts;

import com.jalvatra.contacts.Contact;

import java.util.Map;

public final class ContactCacheState
{
	public boolean loaded;
	public Contact[] allContacts;
	public Map<Long, Contact> contactsById;
	public Map<String, Contact> contactsByNumber;
	public Map<String, Contact> contactsByLookup;

	protected ContactCacheState( )
	{
	}
}
