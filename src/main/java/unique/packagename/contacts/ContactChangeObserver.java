package unique.packagename.contacts;

import android.database.ContentObserver;
import android.net.Uri;

import java.util.Date;

final class ContactChangeObserver extends ContentObserver
{
	public ContactChangeObserver( )
	{
		// With no handler, onChange runs on the thread that delivers the notification.
		super( null );
	}

	@Override
	public final void onChange( boolean selfChange, Uri uri )
	{
		super.onChange( selfChange, uri );
		// Let the contact caches expire ten seconds after a contacts change
		if ( uri.toString( ).startsWith( "content://com.android.contacts" ) )
		{
			// For example, a change at time t ms clears the caches on the first lookup after t +
			// 10000.
			ContactLookup.cacheExpiry = new Date( ).getTime( ) + 10000L;
		}
	}
}
