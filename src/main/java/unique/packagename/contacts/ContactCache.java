package unique.packagename.contacts;

import com.jalvatra.contacts.Contact;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup results, one map per way of looking up. A key mapped to null records a miss.
 */
public final class ContactCache
{
	// Contacts by contact ID
	Map<Long, Contact> contactsById = new HashMap<Long, Contact>( );

	// Contacts by number, found via the phone lookup
	public Map<String, Contact> contactsByPhoneLookup = new HashMap<String, Contact>( );
	/**
	 * Filled from lookupContact results, keyed by number.
	 */
	public Map<String, Contact> contactsByNumber = new HashMap<String, Contact>( );
	/**
	 * Keyed by the sender (gcFrom) for group chats, by number otherwise.
	 */
	Map<String, Contact> contactsByEvent = new HashMap<String, Contact>( );
	// Contacts by lookup key
	Map<String, Contact> contactsByLookup = new HashMap<String, Contact>( );
}
