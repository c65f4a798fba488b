/*
 * A long-running service that drives event sync on its own handler thread. Each start request
 * posts a message carrying its start id to SyncHandler after a 3 second delay. Regaining a network
 * starts the service again, which posts another such message. One EventsSyncAdapter is shared
 * through a static field that is created lazily under a lock.
 */
package unique.packagename.events.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import unique.packagename.util.network.ConnectionListener;
import unique.packagename.util.network.NetworkConnectionMonitor;

public class EventsSyncService extends Service {
    static final String TAG = EventsSyncService.class.getSimpleName();
    private static final Object lock = new Object();
    static EventsSyncAdapter syncHelper = null;
    private SyncHandler handler;
    private NetworkConnectionMonitor connectionManager;
    /**
     * Static, so it exists before any instance and needs only the passed context to start the
     * service.
     */
    private static final ConnectionListener listener = new ConnectionListener() {
        @Override
        public final void onConnectionChanged(boolean isConnected, Context context) {
            if (isConnected) {
                EventsSyncService.start(context);
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, EventsSyncService.class));
    }

    @Override
    public void onCreate() {
        // Priority 0 is THREAD_PRIORITY_DEFAULT.
        HandlerThread thread = new HandlerThread(TAG, 0);
        thread.start();
        handler = new SyncHandler(this, thread.getLooper());

        connectionManager = new NetworkConnectionMonitor(this);
        connectionManager.start();
        connectionManager.addListener(listener);

        // The lock makes concurrent onCreate calls build only one shared adapter.
        synchronized (lock) {
            if (syncHelper == null) {
                syncHelper = new EventsSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connectionManager.stop();
        connectionManager = null;
        handler.getLooper().quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message message = handler.obtainMessage();
        // The start id travels in arg1 for SyncHandler to read.
        message.arg1 = startId;
        handler.sendMessageDelayed(message, 3000L);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
