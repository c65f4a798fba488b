package unique.packagename.util.imageloader;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.Date;

final class ContactsChangeObserver extends ContentObserver{

	/**
	 * Creates a content observer.
	 *
	 * @param handler The handler to run {@link #onChange} on, or null if none.
	 */
	ContactsChangeObserver(Handler handler) {
		super(handler);
	}

	@Override
	public final void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
		if (uri.toString().startsWith("content://com.android.contacts")) {
			AppImageLoader.contactsExpiryTime = new Date().getTime() + 30000;
		}
	}
}
