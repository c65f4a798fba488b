/*
 * Thread that bulk-inserts the status rows prepared by ContactsPresenceStore into the contacts
 * provider's StatusUpdates table, so this write happens off the thread that called setPresences.
 */
package unique.packagename.presence;

import android.content.ContentValues;
import android.provider.ContactsContract;

final class StatusUpdateInserter extends Thread {
    private final ContentValues[] values;
    final ContactsPresenceStore store;

    public StatusUpdateInserter(ContactsPresenceStore store, ContentValues[] statusUpdateArray) {
        this.store = store;
        this.values = statusUpdateArray;
    }

    @Override
    public final void run() {
        int numInserted = store.context.getContentResolver().bulkInsert(ContactsContract.StatusUpdates.CONTENT_URI, values);
        String str = ContactsPresenceStore.logTag;
    }
}
