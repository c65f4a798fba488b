package unique.packagename.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvatra.pjsipwrapper.PjsipStack;

import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unique.packagename.SipTestSupport;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.service.EventsService;
import unique.packagename.messages.ChatTestSupport;

@RunWith(RobolectricTestRunner.class)
public class IncomingMessageNotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> counts = new ArrayList<>();

	@Before
	public void start() throws Exception {
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		// The first history sync has run (EventsSyncAdapter writes this when it ends).
		AccountManager.get(app).setUserData(AccountAuthenticator.getAccount(app), "betlic.fortis.yungo.EVENTS_SYNC_FINISHED", "true");
		SipTestSupport.startRegistered(app);
		Robolectric.buildService(EventsService.class).create().startCommand(0, 1);
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		// The alert sound: the media store of a device has the default notification sound.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				counts.add(intent.getIntExtra("count", -1));
			}
		}, new IntentFilter("betlic.fortis.yungo.notification.message"));
	}

	/** The shown notifications with the message text (SipService's own ongoing one aside). */
	private List<Notification> messageNotifications() {
		List<Notification> found = new ArrayList<>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (String.valueOf(shadowOf(n).getContentText()).contains("Lunch at one?")) {
				found.add(n);
			}
		}
		return found;
	}

	@After
	public void stopSip() throws Exception {
		SipTestSupport.stopSip();
	}

	/** J16/J24: a message from the SIP engine is stored as new, notified and counted as unread. */
	@Test
	public void incomingMessageIsStoredNotifiedAndCounted() throws Exception {
		PjsipStack.receiveMessage("\"Bob\" <sip:1003@sip.test>", "~[ID:m42]Lunch at one?");

		ChatTestSupport.waitFor(() -> Integer.valueOf(1).equals(ChatTestSupport.queryInt(app, MessagesContract.CONTENT_URI,
				"new", "data1 = ? AND number = ? AND direction = 1", "Lunch at one?", "1003")));
		ChatTestSupport.waitFor(() -> counts.contains(1));
		ChatTestSupport.waitFor(() -> messageNotifications().size() == 1);
		assertEquals("Bob", String.valueOf(shadowOf(messageNotifications().get(0)).getContentTitle()));
	}
}
