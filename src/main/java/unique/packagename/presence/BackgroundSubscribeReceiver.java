/*
 * On each broadcast, this receiver queues a non-full presence subscribe on the handler's
 * PresenceManager and acquires the handler's CpuWakeLock with a 10 000 ms timeout.
 */
package unique.packagename.presence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.log.Logger;

import java.util.concurrent.TimeUnit;

class BackgroundSubscribeReceiver extends BroadcastReceiver {
    AppBackgroundHandler handler;
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug();
        PresenceManager manager = handler.presenceManager;
        manager.submitTask(new PresenceSubscribeTask(manager, false));
        handler.service.acquire(TimeUnit.SECONDS.toMillis(10));
    }

    static void unregister(BackgroundSubscribeReceiver receiver) {
        try {
            // Unregisters the handler's receiver field, reached through the argument, so the
            // argument must have its handler set. Failures, such as a receiver that is not
            // registered, are only logged.
            receiver.handler.context.unregisterReceiver(receiver.handler.receiver);
        } catch (Exception e) {
            new StringBuilder("ApplicationBackgroundSubscribeHandler unregistering receiver error: ").append(e);
            Logger.logError();
        }
    }
}
