package unique.packagename.contacts;

import android.graphics.Bitmap;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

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
		// The matched contact's photo is loaded by ContactPhotoLoader.
		return contact != null ? new ContactPhotoLoader().loadBitmap(contact) : null;
	}
}
