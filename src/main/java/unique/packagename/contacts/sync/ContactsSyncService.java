/*
 * Hosts the contacts sync adapter for the system sync framework. One adapter is created lazily
 * under a lock and shared by every service instance, and onBind hands out its binder.
 */
package unique.packagename.contacts.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ContactsSyncService extends Service {
    private static ContactsSyncAdapter syncAdapter = null;
    private static final Object syncLock = new Object();
    @Override
    public void onCreate() {
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new ContactsSyncAdapter(getApplicationContext());
            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
