package unique.packagename.contacts;

import android.support.annotation.Nullable;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;

import unique.packagename.events.data.EventData;

/**
 * Finds contacts by id, number, name, SIP URI or event. The request methods report through a
 * ContactCallback instead of returning the contact.
 */
public interface ContactResolver
{
	/**
	 * 
	 * @param id contact id
	 * @return contact with the given id
	 */
	Contact findContactById(Long id);

	/**
	 * Same as findContactById.
	 */
	Contact getContact(long id);

	Contact findContactByNumber(String number);

	// find Contact
	Contact findContactByNumberAndName(String number, String name);

	/**
	 * PhonePhotoLoader passes false here for a pure lookup.
	 */
	Contact findContactByNumberOrCreate(String number, boolean create);

	Contact findContactByUri(SipFormattedUri sipUri);

	@Nullable
	Contact findContactForEvent(EventData ev, boolean b);

	@Nullable
	void requestContactForEvent(EventData ev, ContactCallback callback);

	/**
	 * Looks up the contact for the given number and reports it to <b>callback.onContactSelected()</b>
	 * @param number to query
	 * @param callback output callback
	 */
	void requestContact(String number, ContactCallback callback);
}
