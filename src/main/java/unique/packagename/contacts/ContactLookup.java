/*
 * Resolves phone numbers, contact IDs, lookup keys, SIP URIs and chat events to Contact objects by
 * querying the Android contacts provider, memoising results, nulls included, in the maps of a
 * ContactCache. Every cached finder first calls expireCacheIfStale, which empties all maps once
 * the static cacheExpiry set by ContactChangeObserver has passed. findContact only collects
 * contact IDs and hands them to findContactById, which builds the full contact through loadContact
 * and loadRawContactData, while lookupContact builds a contact straight from phone rows. The
 * request methods answer from the cache synchronously or start an AsyncTask that calls back into
 * this object.
 */
package unique.packagename.contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.DisplayPhoto;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipFormattedUri;

import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.data.EventData;
import unique.packagename.features.avatar.AvatarManager;

public class ContactLookup implements ContactResolver
{
	private static final String TAG = ContactLookup.class.getSimpleName( );
	
	/**
	 * Data rows fetched by loadRawContactData: phone numbers, photos and a custom video-avatar
	 * type, joined into CONTACT_DATA_SELECTION.
	 */
	private static final String[] MIME_TYPES =
	{
		CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "vnd.android.cursor.item/vnd.betlic.fortis.yungo.video"
	};
	
	/**
	 * Expands to MIMETYPE in ('<phone>','<photo>','<video>') AND contact_id =?, so the single
	 * placeholder takes the contact ID as a string.
	 */
	private static final String CONTACT_DATA_SELECTION = Data.MIMETYPE + " in ('" + TextUtils.join( "','", MIME_TYPES ) + "') AND " + Data.CONTACT_ID + " =?";
	
	/**
	 * loadRawContactData reads this cursor by position: 0 data ID, 1 raw contact ID, 2 MIME type,
	 * 3 account type, 4 number, 5 type, 6 label, 7 DATA10 video path, 8 DATA11 video revision, 9
	 * photo file ID; reordering the array breaks those reads.
	 */
	private static final String[] RAW_DATA_PROJECTION = {
		RawContactsEntity.DATA_ID, RawContactsEntity._ID, Data.MIMETYPE, RawContacts.ACCOUNT_TYPE,
		CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.LABEL, Data.DATA10, Data.DATA11, CommonDataKinds.Photo.PHOTO_FILE_ID
	};
	
	private Context context;
	private ContentResolver resolver;
	
	// Time after which the caches are cleared, 0 when no change is pending
	static long cacheExpiry = 0;

	/**
	 * Public because NumberContactLookupTask writes into these maps directly from its background
	 * thread.
	 */
	public ContactCache cache = new ContactCache( );
	/**
	 * Taken only by clearCaches; lookups and inserts elsewhere read and write the maps without
	 * holding it.
	 */
	private Object lock = new Object( );
	
	private ContactChangeObserver observer;

	public ContactLookup( Context context )
	{
		this.context = context;
		this.resolver = this.context.getContentResolver( );

		observer = new ContactChangeObserver( );
		// Registered with notifyForDescendants true, so changes under any contact URI reach the
		// observer, which only pushes cacheExpiry forward and never clears the maps itself.
		resolver.registerContentObserver( Contacts.CONTENT_URI, true, observer );

		clearCaches( );
	}

	/**
	 * Returns the contact for the last result row with a positive ID, loaded through
	 * findContactById so it is cached by ID; null when no row matches or the query yields no
	 * cursor. With yungoOnly the query covers only the app account's phone rows whose SYNC2 equals
	 * the display name (or the number when the name is empty) or whose SYNC1 equals the number;
	 * otherwise the PhoneLookup filter URI is used.
	 */
	final Contact findContact( String number, String displayName, boolean yungoOnly )
	{
		Contact contact = null;
		Cursor cursor = null;
		if ( yungoOnly )
		{
			Account account = AccountAuthenticator.getAccount( context );
			Uri uri = CommonDataKinds.Phone.CONTENT_URI.buildUpon( ).appendQueryParameter( RawContacts.ACCOUNT_NAME, account.name ).appendQueryParameter( RawContacts.ACCOUNT_TYPE, account.type ).build( );
			String[] selectionParameters = TextUtils.isEmpty( displayName ) ? new String[] { number, number } : new String[] { displayName, number };
			cursor = resolver.query( uri, new String[] { CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.LOOKUP_KEY }, CommonDataKinds.Phone.SYNC2 + "=? OR " + CommonDataKinds.Phone.SYNC1 + "=?", selectionParameters, null );
		}
		else
		{
			// Uri.encode keeps characters such as '+' or '#' from breaking the appended path
			// segment.
			Uri lookupUri = Uri.withAppendedPath( PhoneLookup.CONTENT_FILTER_URI, Uri.encode( number ) );
			cursor = resolver.query( lookupUri, new String[] { PhoneLookup._ID, PhoneLookup.LOOKUP_KEY }, null, null, null );
		}
		if ( cursor != null )
		{
			// Every row is visited, so when several contacts share the number the last one wins.
			while ( cursor.moveToNext( ) )
			{
				long contactID = cursor.getLong( 0 );
				if ( contactID > 0 )
				{
					contact = findContactById( contactID );
				}
			}
			cursor.close( );
		}
		return contact;
	}

	/**
	 * Builds one Contact straight from the phone rows instead of going through the ID cache;
	 * nothing is stored here, only some callers cache the result. An empty or null number returns
	 * null without a query. The yungoOnly filter matches findContact, but the projection adds
	 * name, star, photo, label, type, number and row IDs.
	 */
	public final Contact lookupContact( String number, String displayName, boolean yungoOnly )
	{
		Contact contact = null;
		if ( !TextUtils.isEmpty( number ) )
		{
			Cursor cursor = null;
			if ( yungoOnly )
			{
				Account account = AccountAuthenticator.getAccount( context );
				Uri uri = CommonDataKinds.Phone.CONTENT_URI.buildUpon( ).appendQueryParameter( RawContacts.ACCOUNT_NAME, account.name ).appendQueryParameter( RawContacts.ACCOUNT_TYPE, account.type ).build( );
				String[] selectionParameters = TextUtils.isEmpty( displayName ) ? new String[] { number, number } : new String[] { displayName, number };
				cursor = resolver.query( uri, new String[] { CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.LOOKUP_KEY, CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.STARRED, CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, CommonDataKinds.Phone.LABEL, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.PHOTO_URI, CommonDataKinds.Phone._ID, CommonDataKinds.Phone.RAW_CONTACT_ID }, CommonDataKinds.Phone.SYNC2 + "=? OR " + CommonDataKinds.Phone.SYNC1 + "=?", selectionParameters, null );
			}
			else
			{
				Uri lookupUri = Uri.withAppendedPath( PhoneLookup.CONTENT_FILTER_URI, Uri.encode( number ) );
				cursor = resolver.query( lookupUri, new String[] { PhoneLookup._ID, PhoneLookup.LOOKUP_KEY, PhoneLookup.DISPLAY_NAME, PhoneLookup.STARRED, PhoneLookup.PHOTO_THUMBNAIL_URI, PhoneLookup.LABEL, PhoneLookup.TYPE, PhoneLookup.NUMBER, PhoneLookup.PHOTO_URI }, null, null, null );
			}
			if ( cursor != null )
			{
				while ( cursor.moveToNext( ) )
				{
					long contactID = cursor.getLong( 0 );
					// Header fields are rewritten on the first row, when the contact ID changes,
					// or when the row's number in column 7 equals the query exactly. One Contact
					// is reused, so a second contact's rows overwrite name and ID while phones
					// keep accumulating: rows for IDs 5 then 9 leave contactId 9 with two phones.
					if ( contact == null || contact.contactId != contactID || number.equals( cursor.getString( 7 ) ) )
					{
						if ( contact == null )
						{
							contact = new Contact( );
						}
						contact.contactId = contactID;
						// The lookup key doubles as accountName, and column 8 (the photo URI) goes
						// into notes.
						contact.accountName = contact.lookupKey = cursor.getString( 1 );
						contact.name = contact.displayName = cursor.getString( 2 );
						contact.favorite = cursor.getInt( 3 ) == 1;
						contact.setAvatar( cursor.getString( 4 ) );
						contact.notes = cursor.getString( 8 );
					}
					cursor.getString( 7 );
					int phoneKind = cursor.getInt( 6 );
					String label = cursor.getString( 5 );
					// App-labelled numbers get their flags parsed by createPhone; every phone
					// added in this loop carries the queried number, not the row's own number.
					if ( !TextUtils.isEmpty( label ) && label.startsWith( "YunGO" ) )
					{
						// getColumnIndex returns -1 for an absent column. The PhoneLookup
						// projection has no RAW_CONTACT_ID and puts _ID at column 0, so the index
						// > 0 checks leave revision unchanged and lastUsed at -1 there.
						int index = cursor.getColumnIndex( CommonDataKinds.Phone.RAW_CONTACT_ID );
						if ( index > 0 )
						{
							contact.revision = cursor.getLong( index );
						}
						index = cursor.getColumnIndex( CommonDataKinds.Phone._ID );
						long lastUsed = -1;
						if ( index > 0 )
						{
							lastUsed = cursor.getLong( index );
						}
						contact.addPhone( createPhone( number, label, phoneKind, lastUsed ) );
					}
					else
					{
						contact.addPhone( Phone.create( number, phoneKind, cursor.getString( 5 ) ) );
					}
				}
				cursor.close( );
			}
		}
		return contact;
	}

	/**
	 * Parses app labels of the form YunGO:<type>[:flag]. Example: 'YunGO:mobile:C' splits into
	 * three parts, giving type mobile with primary and verified both true; ':A' sets only primary,
	 * ':B' only verified, and 'YunGO:home' sets neither. A null label or one without the prefix
	 * becomes the type unchanged.
	 */
	private static Phone createPhone( String number, String label, int phoneKind, long lastUsed )
	{
		boolean isPrimary = false;
		boolean isVerified = false;
		String phoneType = null;
		String customLabel = null;
		if ( label == null || !label.startsWith( "YunGO" ) )
		{
			phoneType = label;
		}
		else
		{
			// Label format: YunGO:<type>[:A|B|C]
			String[] split = label.split( ":" );
			isPrimary = split.length == 3 && ( split[2].equals( "A" ) || split[2].equals( "C" ) );
			isVerified = split.length == 3 && ( split[2].equals( "B" ) || split[2].equals( "C" ) );
			if ( split.length >= 2 )
			{
				phoneType = split[1];
			}
			else
			{
				phoneType = label;
			}
			// Kind 0 is the contacts provider's custom type, so such a phone is given the 'YunGO'
			// custom label.
			if ( phoneKind == 0 )
			{
				customLabel = "YunGO";
			}
		}
		Phone phone = new Phone( number, phoneType, phoneKind, customLabel, false );
		phone.lastUsed = lastUsed;
		phone.primary = isPrimary;
		phone.verified = isVerified;
		return phone;
	}

	/**
	 * Reads the first matching contact row, by _ID when lookupKey is empty and through
	 * CONTENT_LOOKUP_URI otherwise, then adds its data rows; returns null when nothing matches.
	 */
	private Contact loadContact( long contactID, String lookupKey )
	{
		Contact contact = null;
		Contact result = null;
		Cursor cursor;
		if ( TextUtils.isEmpty( lookupKey ) )
		{
			cursor = resolver.query( Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.STARRED, Contacts.PHOTO_THUMBNAIL_URI, Contacts.PHOTO_URI }, Contacts._ID + " = " + contactID, null, null );
		}
		else
		{
			cursor = resolver.query( Uri.withAppendedPath( Contacts.CONTENT_LOOKUP_URI, lookupKey ), new String[] { Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.STARRED, Contacts.PHOTO_THUMBNAIL_URI, Contacts.PHOTO_URI }, null, null, null );
		}
		if ( cursor != null )
		{
			if ( cursor.moveToNext( ) )
			{
				contact = new Contact( );
				// contactID is replaced by the row's ID. This matters on the lookup-key path,
				// where callers pass -1, because loadRawContactData then queries the real ID.
				contactID = cursor.getLong( 0 );
				contact.contactId = contactID;
				contact.accountName = contact.lookupKey = cursor.getString( 1 );
				contact.name = contact.displayName = cursor.getString( 2 );
				contact.favorite = cursor.getInt( 3 ) == 1;
				contact.setAvatar( cursor.getString( 4 ) );
				// Column 5 is PHOTO_URI; loadRawContactData may later replace it with the app's
				// display photo URI.
				contact.notes = cursor.getString( 5 );
			}
			cursor.close( );
		}
		if ( contact != null )
		{
			loadRawContactData( contactID, contact );
			result = contact;
		}
		return result;
	}

	/**
	 * Adds phone, photo and video-avatar data from one contact's raw rows in cursor order, so
	 * later rows overwrite revision, avatar and video fields. Rows from the app's own account type
	 * set revision, photo and video, while phone rows from other accounts add their raw contact ID
	 * to groupIds.
	 */
	private void loadRawContactData( long contactID, Contact contact )
	{
		Account account = AccountAuthenticator.getAccount( context );
		Cursor cursor = resolver.query( RawContactsEntity.CONTENT_URI, RAW_DATA_PROJECTION, CONTACT_DATA_SELECTION, new String[] { Long.toString( contactID ) }, null );
		if ( cursor != null )
		{
			while ( cursor.moveToNext( ) )
			{
				final String mimetype = cursor.getString( 2 );
				if ( CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals( mimetype ) )
				{
					// Phone number
					String number = cursor.getString( 4 );
					int phoneKind = cursor.getInt( 5 );
					String label = cursor.getString( 6 );
					if ( account.type.equals( cursor.getString( 3 ) ) )
					{
						contact.revision = cursor.getLong( 1 );
					}
					else
					{
						long id = cursor.getLong( 1 );
						contact.groupIds.add( id );
					}
					if ( !TextUtils.isEmpty( label ) && label.startsWith( "YunGO" ) )
					{
						contact.addPhone( createPhone( number, label, phoneKind, cursor.getLong( 0 ) ) );
					}
					else
					{
						contact.addPhone( Phone.create( number, phoneKind, label ) );
					}
				}
				else if ( CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals( mimetype ) )
				{
					// Photo
					if ( account.type.equals( cursor.getString( 3 ) ) )
					{
						// The avatar points at the raw contact URI, and notes gets the full-size
						// display photo URI built from the photo file ID in column 9.
						contact.setAvatar( ContentUris.withAppendedId( RawContacts.CONTENT_URI, cursor.getLong( 1 ) ).toString( ) );
						contact.notes = ContentUris.withAppendedId( DisplayPhoto.CONTENT_URI, cursor.getLong( 9 ) ).toString( );
					}
				}
				else if ( "vnd.android.cursor.item/vnd.betlic.fortis.yungo.video".equals( mimetype ) )
				{
					// Video avatar, only from our own account
					if ( account.type.equals( cursor.getString( 3 ) ) )
					{
						String videoPath = cursor.getString( 7 );
						if ( !TextUtils.isEmpty( videoPath ) )
						{
							// The DATA10 value is appended to storage paths, giving both the video
							// file and its thumbnail under avatar/video/thumbnail/.
							contact.videoPath = AvatarManager.contactVideoPath( videoPath );
							contact.videoThumbnailPath = VippieApplication.getStorage( ).resolve( "avatar/video/thumbnail/" + videoPath );
							contact.photoUri = videoPath;
						}
						// The revision is taken even when the video path is empty.
						contact.videoRevision = cursor.getLong( 8 );
					}
				}
			}
			cursor.close( );
		}
	}

	/**
	 * Clears every cache once the deadline set by ContactChangeObserver has passed, then resets it
	 * to 0. Example: a change at t=1000 ms sets cacheExpiry to 11000; a lookup at 10500 still uses
	 * the caches, and one at 11001 clears them. No timer runs, so stale entries live until the
	 * next lookup after the deadline.
	 */
	private void expireCacheIfStale( )
	{
		if ( cacheExpiry != 0 )
		{
			Date d = new Date( );
			if ( d.getTime( ) > cacheExpiry )
			{
				clearCaches( );
				cacheExpiry = 0;
			}
		}
	}

	/**
	 * Empties the maps in place, so the map objects held by cache stay the same.
	 */
	private void clearCaches( )
	{
		synchronized ( lock )
		{
			cache.contactsById.clear( );
			cache.contactsByPhoneLookup.clear( );
			cache.contactsByEvent.clear( );
			cache.contactsByLookup.clear( );
			cache.contactsByNumber.clear( );
		}
	}

	@Override
	public final Contact findContactById( Long contactID )
	{
		Contact contact = null;
		expireCacheIfStale( );
		// containsKey is used rather than a null check on get, so a null result is cached too and
		// a missing ID is not queried again until the caches expire.
		if ( cache.contactsById.containsKey( contactID ) )
		{
			contact = cache.contactsById.get( contactID );
			return contact;
		}
		contact = loadContact( contactID, null );
		cache.contactsById.put( contactID, contact );
		return contact;
	}

	@Override
	public final Contact getContact( long contactID )
	{
		return findContactById( contactID );
	}

	@Override
	public final Contact findContactByNumber( String lookup )
	{
		Contact contact = null;
		expireCacheIfStale( );
		// The argument is a contact lookup key: loadContact is called with ID -1, so the lookup
		// URI is used. Null results are cached as well.
		if ( cache.contactsByLookup.containsKey( lookup ) )
		{
			contact = cache.contactsByLookup.get( lookup );
			return contact;
		}
		contact = loadContact( -1, lookup );
		cache.contactsByLookup.put( lookup, contact );
		return contact;
	}

	@Override
	public final Contact findContactByUri( SipFormattedUri uri )
	{
		// Not cached. A non-PSTN URI restricts the search to the app's account, with the SIP user
		// part as the number.
		return lookupContact( uri.user, uri.displayName, !uri.pstn );
	}

	/**
	 * The cache key is the sender (gcFrom) for group chats and number otherwise. For one-to-one events the
	 * account filter comes from !event.pay, not from yungoOnly.
	 */
	@Override
	public final Contact findContactForEvent( EventData event, boolean yungoOnly )
	{
		Contact contact = null;
		expireCacheIfStale( );
		if ( event.isGroupChat( ) )
		{
			if ( cache.contactsByEvent.containsKey( event.gcFrom ) )
			{
				contact = cache.contactsByEvent.get( event.gcFrom );
				return contact;
			}
		}
		else
		{
			if ( cache.contactsByEvent.containsKey( event.number ) )
			{
				contact = cache.contactsByEvent.get( event.number );
				return contact;
			}
		}
		// yungoOnly chooses findContact, which returns the fully loaded contact from
		// findContactById, over lookupContact, which builds one from phone rows. A group chat with
		// an empty gcFrom yields null and is not cached.
		if ( yungoOnly )
		{
			if ( !event.isGroupChat( ) )
			{
				String custom = null;
				if ( event.thread != null )
				{
					custom = event.thread.getData( "th_data1" );
					// A non-empty th_data1 on the thread is treated as a contact lookup key and
					// resolved through findContactByNumber instead of by number.
					if ( TextUtils.isEmpty( custom ) )
					{
						contact = findContact( event.number, event.displayName, !event.pay );
					}
					else
					{
						contact = findContactByNumber( custom );
					}
				}
				else
				{
					contact = findContact( event.number, event.displayName, !event.pay );
				}
				// Stored under event.number even when the contact is null.
				cache.contactsByEvent.put( event.number, contact );
				return contact;
			}
			else if ( !TextUtils.isEmpty( event.gcFrom ) )
			{
				contact = findContact( event.gcFrom, null, true );
				cache.contactsByEvent.put( event.gcFrom, contact );
			}
		}
		else
		{
			if ( !event.isGroupChat( ) )
			{
				String custom = null;
				if ( event.thread != null )
				{
					custom = event.thread.getData( "th_data1" );
					if ( TextUtils.isEmpty( custom ) )
					{
						contact = lookupContact( event.number, event.displayName, !event.pay );
					}
					else
					{
						contact = findContactByNumber( custom );
					}
				}
				else
				{
					contact = lookupContact( event.number, event.displayName, !event.pay );
				}
				cache.contactsByEvent.put( event.number, contact );
				return contact;
			}
			else if ( !TextUtils.isEmpty( event.gcFrom ) )
			{
				contact = lookupContact( event.gcFrom, null, true );
				cache.contactsByEvent.put( event.gcFrom, contact );
			}
		}
		return contact;
	}

	@Override
	public final Contact findContactByNumberOrCreate( String number, boolean lookupSIP )
	{
		Contact contact = null;
		expireCacheIfStale( );
		if ( !TextUtils.isEmpty( number ) )
		{
			if ( lookupSIP )
			{
				if ( cache.contactsByPhoneLookup.containsKey( number ) )
				{
					contact = cache.contactsByPhoneLookup.get( number );
					return contact;
				}
				contact = findContact( number, null, false );
				cache.contactsByPhoneLookup.put( number, contact );
				if ( contact != null )
				{
					cache.contactsByLookup.put( contact.lookupKey, contact );
					cache.contactsById.put( contact.contactId, contact );
				}
			}
			else
			{
				contact = getCachedContactByNumber( number, null, false );
			}
		}
		return contact;
	}

	/**
	 * Memoises lookupContact by number alone: displayName and yungoOnly are not part of the key,
	 * so the first result for a number is returned to later calls with other arguments. It does
	 * not check expiry itself.
	 */
	private Contact getCachedContactByNumber( String lookup, String displayName, boolean yungoOnly )
	{
		Contact contact = null;
		if ( cache.contactsByNumber.containsKey( lookup ) )
		{
			contact = cache.contactsByNumber.get( lookup );
			return contact;
		}
		contact = lookupContact( lookup, displayName, yungoOnly );
		cache.contactsByNumber.put( lookup, contact );
		return contact;
	}

	@Override
	public final Contact findContactByNumberAndName( String number, String displayName )
	{
		// Always restricted to the app's account; an empty number gives null.
		return TextUtils.isEmpty( number ) ? null : getCachedContactByNumber( number, displayName, true );
	}

	@Override
	public final void requestContactForEvent( EventData event, ContactCallback callback )
	{
		// A group chat without a sender (gcFrom) cannot be looked up, so the callback gets null
		// immediately.
		if ( event.isGroupChat( ) && TextUtils.isEmpty( event.gcFrom ) )
		{
			callback.onContactSelected( null );
			return;
		}
		// Cache hits call back synchronously on the calling thread; misses start an
		// EventContactLookupTask, which calls back on the main thread.
		expireCacheIfStale( );
		if ( event.isGroupChat( ) )
		{
			if ( cache.contactsByEvent.containsKey( event.gcFrom ) )
			{
				Contact cachedContact = cache.contactsByEvent.get( event.gcFrom );
				callback.onContactSelected( cachedContact );
				return;
			}
		}
		else if ( cache.contactsByEvent.containsKey( event.number ) )
		{
			Contact cachedContact = cache.contactsByEvent.get( event.number );
			callback.onContactSelected( cachedContact );
			return;
		}
		// The task passes yungoOnly false, so the background lookup takes the lookupContact path.
		new EventContactLookupTask( this, callback ).execute( new EventData[] { event } );
	}

	@Override
	public final void requestContact( String number, ContactCallback callback )
	{
		expireCacheIfStale( );
		// containsKey means a cached null is also delivered immediately.
		if ( cache.contactsByPhoneLookup.containsKey( number ) )
		{
			// Found an existing contact, return immediately.
			Contact cachedContact = cache.contactsByPhoneLookup.get( number );
			callback.onContactSelected( cachedContact );
		}
		else
		{
			// Ok, so we must do the async operation to find the contact.
			new NumberContactLookupTask( this, callback ).execute( new String[] { number } );
		}
	}
}
