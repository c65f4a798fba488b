/*
 * Registers a FinishReceiver on an Activity for the "unique.packagename.FINISH" broadcast, which
 * VippieApplication.logout sends, and unregisters it later. Failures in either call are caught and
 * only logged, including unregister before register, when activity is still null.
 */
package unique.packagename;

import android.app.Activity;
import android.content.IntentFilter;

import com.jalvatra.logging.Logger;

public class FinishReceiverRegistrar {
    Activity activity;

    private final FinishReceiver finishReceiver = new FinishReceiver(this);

    public final void register(Activity activity) {
        this.activity = activity;
        try {
            IntentFilter sessionFilter = new IntentFilter("unique.packagename.FINISH");
            this.activity.registerReceiver(finishReceiver, sessionFilter);
        } catch (Exception ex) {
            Logger.warn();
        }
    }

    public final void unregister() {
        try {
            this.activity.unregisterReceiver(finishReceiver);
        } catch (Exception ex) {
            Logger.warn();
        }
    }
}
