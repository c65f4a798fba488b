/* Stand-in for the SIP engine maker's presence handler interface (not served). */
package com.jalvatra.sip;

import android.content.BroadcastReceiver;
import android.content.Context;

import unique.packagename.sip.PresenceInfo;

public interface PresenceHandler {
    void refreshBuddyStatus();
    void onForeground();
    void onBackground();
    void onPause();
    void onResume();
    void onRegistrationStatusChanged(int newStatus, int oldStatus);
    PresenceInfo getPresence(SipUri uri, long currentTime);
    void registerPresenceChangedReceiver(Context context, SipUri uri, long currentTime, BroadcastReceiver receiver);
    void unregisterPresenceChangedReceiver(Context context, SipUri uri, BroadcastReceiver receiver);
    void publishPresence(boolean publishStatus, boolean publishText);
    void onDestroy();
    void onLogin();
    void onLogout();
}
