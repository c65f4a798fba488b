package unique.packagename.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Keeps a service in the foreground with one ongoing notification that opens an activity when
 * tapped; show replaces it with new text.
 */
public final class NotificationHelper {
    static final int NOTIFICATION_ID = 1;
    static final String CHANNEL_ID = "service";

    public final Service service;

    public NotificationHelper(Service service) {
        this.service = service;
    }

    public void show(int icon, String title, String text, String tickerText, Class<?> activity, int activityFlags, Bundle extras) {
        Intent intent = new Intent(service, activity);
        intent.addFlags(activityFlags);
        if (extras != null) {
            intent.putExtras(extras);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent, flags);

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(tickerText)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        service.startForeground(NOTIFICATION_ID, notification);
    }
}
