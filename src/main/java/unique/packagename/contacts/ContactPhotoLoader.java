/*
 * Loads a contact's photo from the Android contacts provider for a BitmapCache. It returns null
 * when the contact has no photo, and it reports its results as cacheable.
 */
package unique.packagename.contacts;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.jalvatra.contacts.Contact;

import java.io.IOException;
import java.io.InputStream;

import unique.packagename.VippieApplication;
import unique.packagename.util.BitmapLoader;

/**
 * Bitmap loader to resolve Contact photograph
 */
final class ContactPhotoLoader implements BitmapLoader
{
	@Override
	public final boolean isCacheable()
	{
		return true;
	}

	@Override
	public final Bitmap loadBitmap(Object obj)
	{
		Contact contact = (Contact) obj;
		long contactId = contact.contactId;
		Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		// The contact's content URI is built from its id, and the photo stream is null when the
		// contact has no photo.
		InputStream stream = Contacts.openContactPhotoInputStream(VippieApplication.getResolver(), contactUri);
		if (stream != null) {
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				return bitmap;
			} finally {
				// Closing in finally releases the stream even if decoding throws; an error on
				// close is ignored.
				try {
					stream.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
		return null;
	}
}
