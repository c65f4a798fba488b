package unique.packagename;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.log.Logger;

import unique.packagename.service.pjsip.PJSIPManager;

/**
 * Registered by VippieApplication for CONNECTIVITY_ACTION: when the internet comes or goes it
 * tells the SIP engine (through the session handler) and, when it comes back, renews the
 * registration.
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
        boolean cameBack = available && lastAvailable != null;
        lastAvailable = available;
        String.format("ConnectivityReceiver internet available: %b", available);
        Logger.debug();
        if (VippieApplication.sessionHandler != null) {
            VippieApplication.sessionHandler.postForegroundState(available);
        }
        if (available) {
            VippieApplication.registerIfPossible(true);
        }
        if (cameBack) {
            // The account registered on the lost network: the engine renews it on the new one.
            PJSIPManager.onNetworkChanged();
        }
    }
}
