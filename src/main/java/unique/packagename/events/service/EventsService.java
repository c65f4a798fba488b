/*
 * Keeps outgoing event processing running in the background. onCreate starts a dedicated handler
 * thread with EventsHandler, registers EventsObserver on the events URI and its descendants, and
 * listens for connectivity. A data change and a regained connection both schedule the same
 * debounced message 1, so pending rows are retried whenever either happens. onDestroy unregisters
 * the observer, stops the monitor and quits the looper.
 */
package unique.packagename.events.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import unique.packagename.events.EventsColumns;
import unique.packagename.util.network.ConnectionListener;
import unique.packagename.util.network.NetworkConnectionMonitor;

public class EventsService extends Service {
    static final String TAG = EventsService.class.getSimpleName();

    NetworkConnectionMonitor connectionManager;
    EventsHandler handler;
    private EventsObserver observer;

    public static void start(Context context) {
        context.startService(new Intent(context, EventsService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Priority 10 equals Process.THREAD_PRIORITY_BACKGROUND, so processing runs below normal
        // priority.
        HandlerThread thread = new HandlerThread(TAG, 10);
        thread.start();
        Looper looper = thread.getLooper();
        // The handler is built before the observer because the observer posts its messages to it.
        handler = new EventsHandler(this, looper);
        observer = new EventsObserver(this, handler);

        getContentResolver().registerContentObserver(EventsColumns.eventsUri, true, observer);

        connectionManager = new NetworkConnectionMonitor(this);
        connectionManager.start();
        connectionManager.addListener(listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(observer);
        connectionManager.stop();
        connectionManager = null;
        handler.getLooper().quit();
    }


    /**
     * Initialized with the instance, before onCreate runs, so it is non-null when it is added to
     * the monitor.
     */
    private ConnectionListener listener = new ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean isConnected, Context context) {
            if (isConnected) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 500L);
            }
        }
    };
}
