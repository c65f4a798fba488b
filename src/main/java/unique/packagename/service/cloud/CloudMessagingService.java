/*
 * Handles each incoming Firebase data message. It starts EventsService and NotificationService,
 * then looks at the "key" field to pick a path. "ic" opens the call screen for a push-announced
 * call. "mc" broadcasts a call-cancel. Every other key starts EventsSyncService so events are
 * fetched from the server.
 */
package unique.packagename.service.cloud;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvatra.sip.SipUri;

import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.events.service.EventsService;
import unique.packagename.events.sync.EventsSyncService;
import unique.packagename.notification.NotificationService;
import unique.packagename.util.PhoneNumberFormatter;

public class CloudMessagingService extends FirebaseMessagingService {
    private static final String TAG = CloudMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> pushData = remoteMessage.getData();
        StringBuilder stringBuilder = new StringBuilder();

        // Flattens the payload into "key:value|" pairs, so {key=ic, ct=v} gives "key:ic|ct:v|"
        // (the order follows the map's iteration).
        for (Map.Entry<String, String> entry : pushData.entrySet())
        {
            stringBuilder.append(entry.getKey()).append(":").append(entry.getValue()).append("|");
        }
        String text =stringBuilder.toString();

        new StringBuilder("print incoming push |").append(text);

        // Both services are started for every push, before the key is checked, so each branch
        // below can rely on them running.
        startService(new Intent(getApplicationContext(), EventsService.class));
        startService(new Intent(getApplicationContext(), NotificationService.class));

        String key = pushData.get("key");
        boolean incomingCall = "ic".equals(key);
        boolean callCanceled = "mc".equals(key);

        if (incomingCall) {
            // The session is resumed before the call screen opens, since the screen needs a live
            // SIP session to answer the call.
            VippieApplication.resumeSession();

            String keyUb = pushData.get("ci");
            String address = pushData.get("cl");
            String callerDispName = pushData.get("cdn");

            // A number without a leading + gets one
            if (PhoneNumberFormatter.isNumber(callerDispName) && !callerDispName.startsWith("+")) {
                // For example, "48123456" becomes "+48123456"; a value that already starts with
                // "+" or is not a number is left as it is.
                callerDispName = "+" + callerDispName;
            }
            final String host = VippieApplication.getSettings().getDomain();
            // The URI pairs the pushed caller address with the account's configured domain,
            // because the push carries no host.
            final SipUri uri = new SipUri(address, host, callerDispName, "");
            String.format("call push info address:%s callerDispName:%s uri:%s", address, callerDispName, uri);
            boolean isVideoCall = "v".equals(pushData.get("ct"));

            Intent intent = new Intent(getApplicationContext(), CallActivity.getActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("EXTRA_CALL_URI", uri);
            // Call type 2 marks a call started from a push; PjsipEventHandler uses 0 for calls the
            // SIP stack announces directly.
            intent.putExtra("EXTRA_CALL_TYPE", 2);
            // The "ci" value goes to the call screen under "calling.push.header", so the screen
            // receives the push's own identifier along with the call.
            intent.putExtra("calling.push.header", keyUb);
            intent.putExtra("EXTRA_CALL_VIDEO", isVideoCall);

            startActivity(intent);
        }else if(callCanceled || incomingCall) {
            sendBroadcast(new Intent("push.on_call_canceled"));

        }else {
            // Any key other than "ic" or "mc" (including a missing key) falls through to a plain
            // event sync.
            startService(new Intent(getApplicationContext(), EventsSyncService.class));
        }
    }

}
