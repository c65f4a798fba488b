/*
 * Resolves one phone number off the main thread and hands the Contact, or null, to the callback in
 * onPostExecute. The constructor fixes byNumber and withAccount to false, so doInBackground takes
 * the lookupContact branch without an account filter and stores the result under the number in
 * contactsByNumber.
 */
package unique.packagename.contacts;

import android.os.AsyncTask;

import com.jalvatra.contacts.Contact;

final class NumberContactLookupTask extends AsyncTask
{
	private final ContactCallback callback;
	
	private final boolean byNumber;
	
	final ContactLookup owner;
	
	private boolean withAccount;
	
	@Override
	protected final Object doInBackground( Object[ ] params )
	{
		String[] args = ( String[] ) params;
		String lookup = args[ 0 ];
		Contact result;
		// The findContact branch fills contactsByPhoneLookup and, on a hit, also the ID and
		// lookup-key maps.
		if ( byNumber )
		{
			result = owner.findContact( lookup, null, withAccount );
			owner.cache.contactsByPhoneLookup.put( lookup, result );
			if ( result != null )
			{
				owner.cache.contactsById.put( Long.valueOf( result.contactId ), result );
				owner.cache.contactsByLookup.put( result.lookupKey, result );
			}
		}
		else
		{
			result = owner.lookupContact( lookup, null, withAccount );
			owner.cache.contactsByNumber.put( lookup, result );
		}
		return result;
	}
	
	@Override
	protected final void onPostExecute( Object result )
	{
		Contact contact = (Contact) result;
		callback.onContactSelected( contact );
	}
	
	public NumberContactLookupTask( ContactLookup owner, ContactCallback contactCallback )
	{
		this.owner = owner;
		this.byNumber = false;
		this.callback = contactCallback;
		this.withAccount = false;
	}
}
