/*
 * Stand-in for the SIP engine maker's presence provider interface (not served): the engine's
 * life-cycle and connection callbacks plus presence look-up and subscription.
 */
package com.jalvatra.sip;

import android.content.BroadcastReceiver;
import android.content.Context;

import unique.packagename.sip.PresenceInfo;

public interface PresenceProvider {
    PresenceInfo getPresence(SipUri uri, long contactId);
    void onInit();
    void onConnectionChanged(boolean active, boolean isWifiReachable);
    void onSipStarted();
    void onSipStopped();
    void subscribePresence(Context context, SipUri sipUri, long contactId, BroadcastReceiver receiver);
    void unsubscribePresence(Context context, SipUri sipUri, BroadcastReceiver receiver);
    void registerPresenceReceiver();
    void onPause();
    void onRefresh();
    void onResume();
    void onRelease();
}
