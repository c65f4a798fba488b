/*
 * Base for the contact provider singleton: getInstance lazily builds one ContactsRepository, and
 * that construction registers a ContactProviderObserver on the subclass's content URI and resets
 * the cache. Both provider content changes and onContactUpdated clear the cache and then notify
 * the registered listeners. Subclasses supply the content URI, lookup-key building, phone kind and
 * avatar loading.
 */
package unique.packagename.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactActions;
import com.jalvatra.contacts.ContactsChangeListener;

import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.DatabaseManager;
import unique.packagename.VippieApplication;
import unique.packagename.util.BitmapListener;

public abstract class BaseContactProvider implements ContactActions
{
	private static BaseContactProvider instance;
	
	private ContactProviderObserver observer;

	private SQLiteDatabase database;
	
	private ContactCacheState cache = new ContactCacheState( );
	private CopyOnWriteArraySet<ContactsChangeListener> listeners = new CopyOnWriteArraySet<ContactsChangeListener>( );
	protected ContentResolver resolver;
	
	/**
	 * instance is still null while getInstance builds the first object, so only that construction
	 * registers the observer, takes the database and resets the cache. getContentUri is called
	 * here, before the subclass's own field initializers have run.
	 */
	protected BaseContactProvider()
	{
		if ( instance == null )
		{
			resolver = VippieApplication.getResolver( );
			observer = new ContactProviderObserver( this );
			resolver.registerContentObserver( getContentUri( ), true, observer );

			database = DatabaseManager.getDatabase( );
			clearCache( );
		}
	}
	
	public static BaseContactProvider getInstance( )
	{
		// Synchronizing on the class makes concurrent first calls build a single
		// ContactsRepository.
		synchronized( BaseContactProvider.class )
		{
			if ( instance == null )
			{
				instance = new ContactsRepository( );
			}
		}
		return instance;
	}
	
	@Override
	public abstract Bitmap loadAvatar( Contact contact, BitmapListener<Contact> callback );


	/**
	 * The buildLookupKey result is discarded. The cache is cleared and listeners notified only
	 * when the contact has its phone-book details (a lookup key).
	 */
	@Override
	public final void onContactUpdated( final Contact contact )
	{
		buildLookupKey( contact.contactId );
		final boolean updated = contact.hasLookupKey( );
		if ( updated )
		{
			clearCache();
			notifyListeners();
		}
	}

	protected abstract Uri getContentUri( );
	protected abstract String buildLookupKey( long contactId );
	public abstract int getPhoneKind( Contact contact, boolean isNew );

	@Override
	public final Intent createViewIntent( Contact contact )
	{
		// Example: contactId 42 gives the getContentUri() URI with /42 appended, opened with
		// ACTION_EDIT.
		Uri uri = ContentUris.withAppendedId( getContentUri( ), contact.contactId );
		return new Intent( Intent.ACTION_EDIT, uri );
	}

	/**
	 * Synchronized on the instance. allContacts becomes a zero-length array rather than null, so
	 * readers can iterate it, while the three maps become null.
	 */
	public final synchronized void clearCache()
	{
		cache.loaded = false;
		cache.contactsById = null;
		cache.contactsByNumber = null;
		cache.allContacts = new Contact[ 0 ];
		cache.contactsByLookup = null;
	}
	
	protected void notifyListeners( )
	{
		// CopyOnWriteArraySet iterates over a snapshot, so a listener may add or remove listeners
		// inside onChanged without a ConcurrentModificationException.
		for( ContactsChangeListener listener : listeners )
		{
			listener.onChanged( );
		}
	}

}
