package unique.packagename.events.sync;

import android.accounts.Account;
import android.content.SyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import unique.packagename.contacts.auth.AccountAuthenticator;

final class SyncHandler extends Handler {

    final EventsSyncService service;

    public SyncHandler(final EventsSyncService service, final Looper looper) {
        super(looper);
        this.service = service;
    }

    /**
     * Every message, whatever its content, runs a full sync on this looper's thread with a fresh
     * SyncResult.
     */
    @Override
    public final void handleMessage(final Message msg) {
        Account account = AccountAuthenticator.getAccount(service);
        EventsSyncService.syncHelper.onPerformSync(account, null, null, null, new SyncResult());
    }
}
