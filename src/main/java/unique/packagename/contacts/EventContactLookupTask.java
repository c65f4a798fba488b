/*
 * Runs ContactLookup.findContactForEvent for the first EventData argument on a background thread
 * and passes the result, possibly null, to the callback in onPostExecute on the main thread. The
 * constructor fixes includeAccount to false, so the lookup takes the lookupContact path.
 */
package unique.packagename.contacts;

import android.os.AsyncTask;

import com.jalvatra.contacts.Contact;

import unique.packagename.events.data.EventData;

final class EventContactLookupTask extends AsyncTask
{
	private final ContactCallback callback;
	
	private final boolean includeAccount;
	
	final ContactLookup owner;
	
	@Override
	protected final Object doInBackground( Object[ ] params )
	{
		EventData[] args = ( EventData[] ) params;
		Contact result = owner.findContactForEvent( args[ 0 ], includeAccount );
		return result;
	}
	
	@Override
	protected final void onPostExecute( Object result )
	{
		Contact contact = ( Contact ) result;
		callback.onContactSelected( contact );
	}
	
	EventContactLookupTask( ContactLookup owner, ContactCallback contactCallback )
	{
		this.owner = owner;
		this.includeAccount = false;
		this.callback = contactCallback;
	}
}
