/*
 * On any broadcast it receives, this receiver schedules an alarm that sends the startDialer
 * broadcast three seconds later. startServiceIfReady chooses what runs at startup: app monitoring
 * when the account is configured and both registration checks pass, otherwise NotificationService.
 */
package unique.packagename.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.log.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.notification.NotificationService;

public class ServiceAutoStarter extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent arg1) {
        final Intent alarmIntent = new Intent("betlic.fortis.yungo.startDialer");
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock now plus 3 * 1000 ms even if the device is asleep;
        // reusing the same intent and request code replaces an alarm already pending.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (3 * 1000), pendingIntent);
    }

    public static void startServiceIfReady(final Context context) {
        Logger.info();
        // All three checks must pass; if any fails, only NotificationService is started.
        if (VippieApplication.getInstance().isAccountConfigured()
            && VippieApplication.isRegisterPossible() && VippieApplication.isAutoRegisterPossible()) {
            Logger.info();
            VippieApplication.setAppRunning(true);
            VippieApplication.startMonitoring();
        } else {
            NotificationService.start(context);

            Logger.info();
        }


    }
}
