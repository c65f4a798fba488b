/*
 * Replaces or clears the photo in the app account's photo data row, then drops the cached avatars.
 * It queries the contacts provider for the first photo row whose data_sync1 holds the account
 * name. It queues an update of that row through ContactOperations on a new ContactBatch and
 * executes the batch. Then it removes the contact's avatars from the image loader cache. An
 * account of the app's type must exist, because getAccount returns null when there is none.
 */
package unique.packagename.contacts.provider;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.jalvatra.contacts.Contact;

import java.io.ByteArrayOutputStream;

import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.sync.ContactBatch;
import unique.packagename.util.imageloader.AppImageLoader;

public final class ContactPhotoSaver {
    public static void saveContactPhoto(Context context, Bitmap bitmap, long phoneId) {
        Account account = AccountAuthenticator.getAccount(context);

        // The account name and type query parameters limit the rows to this account's raw
        // contacts. The selection then keeps photo rows whose data_sync1 equals the account name.
        Uri contentUri = ContactsContract.Data.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name).appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type).build();

        Cursor c = context.getContentResolver().query(contentUri, new String[] {
                Data._ID, Data.RAW_CONTACT_ID, Data.CONTACT_ID
        }, "data_sync1=? AND mimetype = 'vnd.android.cursor.item/photo'", new String[] {
            account.name
        }, null);

        if (c == null) {
            return;
        }
        try {
            // Only the first matching row is updated. With no match, nothing is written or
            // evicted.
            if(c.moveToNext()){
                long dataid             = c.getLong(0);
                long rawContactId       = c.getLong(1);
                int contactId        = c.getInt(2);
                Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataid);
                ContactBatch cb = new ContactBatch(context, context.getContentResolver());
                ContactOperations mContactOp = ContactOperations.forRawContact(rawContactId, cb);
                // A null bitmap writes a null photo into the same row. Either way phoneId goes
                // into SYNC2, and a non-negative contactId also adds the contact and contact photo
                // URIs to the batch.
                if (bitmap != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    mContactOp.addPhotoWithUris(uri, bos.toByteArray(), account.name, phoneId, contactId);
                } else {
                    // Delete old avatar
                    mContactOp.addPhotoWithUris(uri, null, account.name, phoneId, contactId);
                }
                cb.execute();

                // drop the cached avatars of the contact
                {
                    // Cached avatars are dropped for a new or a cleared bitmap, keyed both by the
                    // contact's notes and by its avatar.
                    Contact contact = ContactSourceHolder.contactSource.getContact(Long.valueOf(contactId));
                    AppImageLoader.getInstance().removeCachedAvatar(contact.notes);
                    AppImageLoader.getInstance().removeCachedAvatar(contact.getAvatar());
                }
            }
        } finally {
            // The cursor is closed even if the batch or the cache eviction throws.
            c.close();
        }

    }
}
