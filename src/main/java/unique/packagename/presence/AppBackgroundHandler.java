/*
 * Holds the state for background presence refreshes: an alarm intent, a
 * BackgroundSubscribeReceiver, the PresenceManager that receiver submits to, and a CpuWakeLock
 * shared with it.
 */
package unique.packagename.presence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.jalvatra.log.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.service.CpuWakeLock;

public final class AppBackgroundHandler {
    Context context;
    AlarmManager alarmManager;
    CpuWakeLock service;
    PendingIntent alarmIntent;
    PresenceManager presenceManager;
    BackgroundSubscribeReceiver receiver;
    public static final String receiverName = BackgroundSubscribeReceiver.class.getName();
    boolean active;

    public static boolean isAppInForeground() {
        return VippieApplication.isForeground();
    }

    /**
     * Stops background refreshes in a fixed order: cancel the alarm if one is set, report presence
     * stopped to the application, unregister the receiver, then release the wake lock. A failed
     * cancel is logged, and the intent is cleared anyway.
     */
    void deactivate() {
        active = false;
        if (alarmIntent != null) {
            try {
                alarmManager.cancel(alarmIntent);
            } catch (Exception e) {
                new StringBuilder("AppBackgroundHandler cancel alarm intent error: ").append(e);
                Logger.logError();
            }
            alarmIntent = null;
            Logger.logDebug();
        }
        VippieApplication.onPresenceStopped();
        BackgroundSubscribeReceiver.unregister(receiver);
        service.release();
    }
}
