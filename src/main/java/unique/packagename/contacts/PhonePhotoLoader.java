package unique.packagename.contacts;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import java.io.IOException;
import java.io.InputStream;

import unique.packagename.VippieApplication;
import unique.packagename.util.BitmapLoader;

/**
 * Photo loader which resolves photos based on phone's number
 */
final class PhonePhotoLoader implements BitmapLoader
{
	@Override
	public final boolean isCacheable()
	{
		return true;
	}

	@Override
	public final Bitmap loadBitmap(Object obj)
	{
		// obj must be a Phone, or the cast throws ClassCastException.
		Phone phone = (Phone) obj;
		String number = phone.number;
		// Looks up without creating. An unknown number gives null and no photo.
		Contact contact = ContactSourceHolder.contactSource.findContactByNumberOrCreate(number, false);
		if (contact != null) {
			long contactId = contact.contactId;
			Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
			// A null stream means the matched contact has no photo.
			InputStream stream = Contacts.openContactPhotoInputStream(VippieApplication.getResolver(), contactUri);
			if (stream != null) {
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(stream);
					return bitmap;
				} finally {
					try {
						stream.close();
					} catch (IOException e) {
						// nothing more to do if closing fails
					}
				}
			}
		}
		return null;
	}
}
