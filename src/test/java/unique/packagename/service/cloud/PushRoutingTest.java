package unique.packagename.service.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import unique.packagename.calling.CallActivity;
import unique.packagename.events.service.EventsService;
import unique.packagename.events.sync.EventsSyncService;
import unique.packagename.notification.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        ShadowApplication shadow = shadowOf(app);
        shadow.clearStartedServices();
        Robolectric.setupService(CloudMessagingService.class).onMessageReceived(new RemoteMessage(data));
        List<String> services = new ArrayList<>();
        for (Intent started; (started = shadow.getNextStartedService()) != null; ) {
            services.add(started.getComponent().getClassName());
        }
        return services;
    }

    @Test
    public void incomingCallPushOpensTheCallScreenForTheCaller() {
        List<String> services = push("key", "ic", "ci", "push-header-7", "cl", "48600700800", "cdn", "48600700800", "ct", "v");

        assertTrue(services.contains(EventsService.class.getName()));
        assertTrue(services.contains(NotificationService.class.getName()));
        assertFalse(services.contains(EventsSyncService.class.getName()));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        SipUri caller = call.getParcelableExtra("EXTRA_CALL_URI");
        assertEquals("48600700800", caller.user);
        assertEquals("+48600700800", caller.displayName);
        assertEquals(2, call.getIntExtra("EXTRA_CALL_TYPE", 0));
        assertEquals("push-header-7", call.getStringExtra("calling.push.header"));
        assertTrue(call.getBooleanExtra("EXTRA_CALL_VIDEO", false));
    }

    @Test
    public void cancelPushBroadcastsAndOtherPushesSyncEvents() {
        List<String> cancel = push("key", "mc");
        assertFalse(cancel.contains(EventsSyncService.class.getName()));
        boolean broadcast = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            broadcast |= "push.on_call_canceled".equals(sent.getAction());
        }
        assertTrue(broadcast);

        List<String> message = push("key", "msg");
        assertTrue(message.contains(EventsSyncService.class.getName()));
        assertTrue(message.contains(EventsService.class.getName()));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(push().contains(EventsSyncService.class.getName()));
    }
}
