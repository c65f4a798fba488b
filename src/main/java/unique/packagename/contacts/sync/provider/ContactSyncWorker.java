package unique.packagename.contacts.sync.provider;

import android.accounts.Account;
import android.content.Context;

/**
 * Performs a contacts sync for the given account.
 */
public interface ContactSyncWorker {

    void runSync(Context context, Account account);
}
