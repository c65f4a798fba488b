/*
 * Builds a loader over raw contact data rows for the app's own account, then folds those rows into
 * one ContactEntry per contact. The loader requests only two MIME types, a custom video kind and
 * photos, and sorts the rows by contact id. loadContactsInto depends on that sort because it
 * starts a new entry only when the contact id changes from the previous row. Its column indexes
 * follow the order of PROJECTION.
 */
package unique.packagename.contacts.view;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import java.util.HashMap;

import unique.packagename.contacts.auth.AccountAuthenticator;

final class ContactQuery {
    private static final String YUNGO_VIDEO_MIME_TYPE = "vnd.android.cursor.item/vnd.betlic.fortis.yungo.video";

    private static final String[] mimeTypes = new String[] { YUNGO_VIDEO_MIME_TYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE };

    private static final String[] PROJECTION = new String[] {
            RawContactsEntity.CONTACT_ID,
            RawContacts._ID,
            RawContactsEntity.MIMETYPE,
            RawContactsEntity.DATA10,
            RawContactsEntity.DATA11
    };
    /**
     * Produces an SQL IN clause by joining the MIME types with quote-comma-quote and wrapping the
     * result in single quotes, for example mimetype in ('a','b').
     */
    private static final String SELECTION = RawContactsEntity.MIMETYPE + " in ('" + TextUtils.join("','", mimeTypes) + "')";

    static Loader<Cursor> createLoader(Activity activity) {
        Account account = AccountAuthenticator.getAccount(activity);

        Uri contactsUri = RawContactsEntity.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type)
                .build();

        // Sorting by contact id keeps all rows of one contact adjacent, which the grouping loop
        // needs.
        CursorLoader cursorLoader = new CursorLoader(activity, contactsUri, PROJECTION, SELECTION, null, RawContactsEntity.CONTACT_ID);
        return cursorLoader;
    }

    /**
     * Reads the cursor from its current position to the end and puts one entry per contact id into
     * the map. The map is not cleared first, so earlier entries stay unless they are replaced, and
     * a cursor already at its end adds nothing.
     */
    public static void loadContactsInto(Cursor cursor, HashMap<Long, ContactEntry> entries) {
        long lastContactId = -1;
        long rawContactId;
        ContactEntry entry = null;

        while (cursor.moveToNext()) {
            // A change of contact id starts a new entry that keeps the raw id of that contact's
            // first row. For example, rows (7,70) and (7,71) give an entry with raw id 70.
            if (lastContactId != cursor.getLong(0)) {
                lastContactId = cursor.getLong(0);
                rawContactId = cursor.getLong(1);
                entry = new ContactEntry(lastContactId, rawContactId);
                entries.put(lastContactId, entry);
            }

            String mimeType = cursor.getString(2);
            if (YUNGO_VIDEO_MIME_TYPE.equals(mimeType)) {
                // Any positive value in DATA10 marks the contact; DATA11 is kept as
                // detail.
                entry.hasYungo = (cursor.getInt(3) > 0);
                entry.detail = cursor.getString(4);
            } else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // The photo URI points at the raw contact itself, built from the raw id kept on
                // the entry.
                Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, entry.rawContactId );
                entry.photoUri = uri.toString();
            }
        }
    }
}
