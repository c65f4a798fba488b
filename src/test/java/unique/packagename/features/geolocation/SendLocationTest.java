package unique.packagename.features.geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvatra.sip.SipUri;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.service.EventsService;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.MessagesFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class SendLocationTest {

	@Rule
	public final BackendRule server = new BackendRule();
	private final Application app = RuntimeEnvironment.getApplication();

	/** A place long-pressed on the map screen (maps stand-in) is sent into the chat as a location. */
	@Test
	public void placePickedOnTheMapIsSentAsLocation() throws Exception {
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		SipTestSupport.startRegistered(app, server, "600100200");
		Robolectric.buildService(EventsService.class).create().startCommand(0, 1);
		MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class,
				MessagesFragmentActivity.createIntent(app, new SipUri("1004"), null)).setup().get();
		chat.findViewById(R.id.send_location).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MapActivity.class.getName(), pick.intent.getComponent().getClassName());

		MapActivity map = Robolectric.buildActivity(MapActivity.class, pick.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View mapView = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		long down = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 120, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 120, 0));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(map).clickMenuItem(R.id.send_location);
		assertTrue(map.isFinishing());
		assertEquals(1, ((java.util.List<?>) shadowOf(map).getResultIntent().getSerializableExtra("intent_markers")).size());

		shadowOf(chat).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		ChatTestSupport.waitFor(() -> Integer.valueOf(1).equals(ChatTestSupport.queryInt(app, EventsColumns.eventsUri,
				"state", "number = ? AND type = 3 AND subtype != 0", "1004")));
	}
}
