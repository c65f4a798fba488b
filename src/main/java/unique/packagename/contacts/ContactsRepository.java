/*
 * Contacts provider over the Android Contacts table. It adds photo caching and a lookup-key query
 * to BaseContactProvider. Contact photos come from a cache backed by ContactPhotoLoader; phone
 * photos come from a cache that tries NullPhotoLoader and then PhonePhotoLoader. notifyListeners
 * empties the contact photo cache before the base class notifies, so later loads read fresh
 * photos.
 */
package unique.packagename.contacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import com.jalvatra.logging.Logger;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import unique.packagename.util.BitmapCache;
import unique.packagename.util.BitmapListener;
import unique.packagename.util.BitmapLoader;

/**
 * Basic implementation of contacts provider.
 * @deprecated
 */
@Deprecated
final class ContactsRepository extends BaseContactProvider
{
	{
		Logger.trace();
	}

	private final BitmapCache<Contact> contactCache = new BitmapCache<Contact>(new BitmapLoader[] { new ContactPhotoLoader() });
	private final BitmapCache<Phone> phoneCache = new BitmapCache<Phone>(new BitmapLoader[] { new NullPhotoLoader(),
			new PhonePhotoLoader() });

	@Override
	public final Uri getContentUri()
	{
		return ContactsContract.Contacts.CONTENT_URI;
	}

	@Override
	protected final String buildLookupKey(long contactId)
	{
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		Cursor cursor = resolver.query(uri, new String[] { Contacts.LOOKUP_KEY }, null, null, null);
		String key = null;
		// With no matching row the key stays null.
		if (cursor.moveToFirst()) {
			key = cursor.getString(0);
		}
		cursor.close();
		return key;
	}

	@Override
	public final Bitmap loadAvatar(Contact contact, BitmapListener<Contact> callback)
	{
		// A null contact, or an id of -1, skips the cache and yields no bitmap.
		if (contact == null || contact.contactId == -1L) {
			return null;
		} else {
			return contactCache.load(contact, callback);
		}
	}

	@Override
	protected final void notifyListeners()
	{
		// The map is cleared while holding its own lock.
		synchronized (contactCache.cache) {
			contactCache.cache.clear();
		}
		super.notifyListeners();
	}

	@Override
	public final int getPhoneKind(Contact contact, boolean starred)
	{
		// Writes STARRED as 1 or 0 to the contact's row and returns the count of updated rows: 1
		// for an existing contact, 0 for an unknown id.
		ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, starred ? 1 : 0);
		String selection = Contacts._ID + "=?";
		String[] selectionArgs = { contact.contactId + "" };
		return resolver.update(Contacts.CONTENT_URI, values, selection, selectionArgs);
	}
}
