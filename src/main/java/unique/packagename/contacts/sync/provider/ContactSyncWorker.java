package unique.packagename.contacts.sync.provider;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;

/**
 * Performs a contacts sync for the given account; a failed upload or delta fetch is counted in
 * syncResult as an I/O error.
 */
public interface ContactSyncWorker {

    void runSync(Context context, Account account, SyncResult syncResult);
}
