/* Stand-in for the SIP engine maker's presence client view (not served). */
package com.jalvatra.sip;

import android.content.BroadcastReceiver;
import android.content.Context;

import unique.packagename.sip.PresenceInfo;

public interface SipClient {
    PresenceInfo getPresence(SipUri uri, long contactId);
    void subscribePresence(Context context, SipUri sipUri, long contactId, BroadcastReceiver receiver);
    void unsubscribePresence(Context context, SipUri sipUri, BroadcastReceiver receiver);
}
