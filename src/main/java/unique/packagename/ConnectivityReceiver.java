package unique.packagename;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.log.Logger;

/**
 * Registered by VippieApplication for CONNECTIVITY_ACTION: when the internet comes or goes it
 * tells the SIP engine (through the session handler) and, when it comes back, registers again.
 */
final class ConnectivityReceiver extends BroadcastReceiver {
    private Boolean lastAvailable;

    ConnectivityReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = VippieApplication.isInternetAvailable();
        if (lastAvailable != null && lastAvailable == available) {
            return;
        }
        lastAvailable = available;
        String.format("ConnectivityReceiver internet available: %b", available);
        Logger.debug();
        if (VippieApplication.sessionHandler != null) {
            VippieApplication.sessionHandler.postForegroundState(available);
        }
        if (available) {
            VippieApplication.registerIfPossible(true);
        }
    }
}
