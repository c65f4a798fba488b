/*
 * Handles any message on the given looper by refreshing the service's notifications, but only
 * after the account's user data holds a non-empty "events sync finished" value. Once that value is
 * seen, it is remembered in syncFinished, and the account is no longer queried.
 */
package unique.packagename.notification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import unique.packagename.contacts.auth.AccountAuthenticator;

final class SyncCompletionHandler extends Handler {
        final NotificationService service;

        boolean syncFinished = false;

        public SyncCompletionHandler(NotificationService service, Looper looper) {
            super(looper);
            this.service = service;
        }

        @Override
        public final void handleMessage(Message msg) {
            boolean shouldFire = true;
            // Before the flag is seen, each message reads the account again. A missing account or
            // an empty value drops that message without refreshing.
            if (!syncFinished) {
                final Account querying = AccountAuthenticator.getAccount(service);
                if (querying == null) { // no account yet, nothing to fire
                    shouldFire = false;
                } else {
                    String setting = AccountManager.get(service).getUserData(
                            querying, "betlic.fortis.yungo.EVENTS_SYNC_FINISHED");
                    shouldFire = !TextUtils.isEmpty(setting);
                    if (shouldFire) {
                        syncFinished = true;
                    }
                }
            }
            if (shouldFire) {
                NotificationService.updateNotifications(service);
            }
        }
    }
