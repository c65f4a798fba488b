package unique.packagename.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvatra.pjsipwrapper.PjsipStack;

import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unique.packagename.Main;
import unique.packagename.SipTestSupport;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.service.EventsService;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.settings.SettingsNotificationsActivity;
import unique.packagename.settings.SettingsScreensTest;

@RunWith(RobolectricTestRunner.class)
public class IncomingMessageNotificationTest {

	@Rule
	public final BackendRule server = new BackendRule();
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> counts = new ArrayList<>();

	@Before
	public void start() throws Exception {
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		// The first history sync has run (EventsSyncAdapter writes this when it ends).
		AccountManager.get(app).setUserData(AccountAuthenticator.getAccount(app), "betlic.fortis.yungo.EVENTS_SYNC_FINISHED", "true");
		SipTestSupport.startRegistered(app, server, "600100200");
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

	/** A message from the SIP engine is stored as new, notified and counted as unread. */
	@Test
	public void incomingMessageIsStoredNotifiedAndCounted() throws Exception {
		PjsipStack.receiveMessage("\"Bob\" <sip:1003@sip.test>", "~[ID:m42]Lunch at one?");

		ChatTestSupport.waitFor(() -> Integer.valueOf(1).equals(ChatTestSupport.queryInt(app, MessagesContract.CONTENT_URI,
				"new", "data1 = ? AND number = ? AND direction = 1", "Lunch at one?", "1003")));
		ChatTestSupport.waitFor(() -> counts.contains(1));
		ChatTestSupport.waitFor(() -> messageNotifications().size() == 1);
		assertEquals("Bob", String.valueOf(shadowOf(messageNotifications().get(0)).getContentTitle()));
	}

	/** The message light picked in Settings, Notifications is the colour the next message notification blinks in. */
	@Test
	public void lightPickedInNotificationSettingsColoursTheMessageNotification() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Intent open = SettingsScreensTest.clickHeader(settings, SettingsNotificationsActivity.class.getName());
		SettingsNotificationsActivity screen = Robolectric.buildActivity(SettingsNotificationsActivity.class, open).setup().get();
		// The light stored by default (white) is the one the row names.
		assertEquals("White", String.valueOf(screen.messageLight.getSummary()));
		ListView rows = screen.getListView();
		ListAdapter adapter = rows.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == screen.messageLight) {
				rows.performItemClick(null, i, i);
			}
		}
		AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
		colours.getListView().performItemClick(null, 3, 3); // Green
		// The preference closes its dialog from a runnable posted on the dialog's window, which
		// does not run here: closed as it would be.
		colours.dismiss();
		ShadowLooper.idleMainLooper();
		// Back from Settings' sub-screen (not the task's root) finishes it.
		screen.finish();

		PjsipStack.receiveMessage("\"Bob\" <sip:1003@sip.test>", "~[ID:m43]Lunch at one?");
		ChatTestSupport.waitFor(() -> messageNotifications().size() == 1);
		assertEquals(Color.GREEN, messageNotifications().get(0).ledARGB);
	}

	/** The launcher's badge shows the unread count (ShortcutBadger's broadcast to the launcher). */
	@Test
	public void unreadMessageCountGoesOnTheLauncherBadge() throws Exception {
		ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

		PjsipStack.receiveMessage("\"Bob\" <sip:1003@sip.test>", "~[ID:m44]Lunch at one?");
		ChatTestSupport.waitFor(() -> badge() != null && badge().getIntExtra("badge_count", -1) == 1);
		assertEquals(launcher.getPackageName(), badge().getPackage());
		assertEquals(Main.class.getName(), badge().getStringExtra("badge_count_class_name"));
	}

	/** The last badge count sent to the launcher, or null. */
	private Intent badge() {
		Intent last = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
				last = sent;
			}
		}
		return last;
	}
}
