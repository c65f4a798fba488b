/* Stand-in for the SIP engine maker's presence subscription manager (not served). */
package com.jalvatra.sip;

import android.content.BroadcastReceiver;
import android.content.Context;

import unique.packagename.sip.PresenceInfo;

public interface PresenceManager {
    PresenceInfo getPresenceInfo(SipUri uri, long contactId);
    void registerPresenceReceiver(Context context, SipUri uri, long contactId, BroadcastReceiver receiver);
    void unregisterPresenceReceiver(Context context, SipUri uri, BroadcastReceiver receiver);
    void subscribe(Context context, SipUri uri, long contactId, BroadcastReceiver receiver);
    /** Subscribes without a receiver of its own: the state is only cached. */
    void subscribe(SipUri uri, long contactId);
    void unsubscribe(Context context, SipUri uri, BroadcastReceiver receiver);
}
