package unique.packagename.events.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.ThreadsContract;
import unique.packagename.http.BackendRule;
import unique.packagename.http.HttpActionExecutor;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.MessagesFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest {
	@Rule
	public final BackendRule server = new BackendRule();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs EventsSyncService as the host starts it (with the intent the app sent, or none), its
	 * sync adapter made for this test's application as in a new process, not left from a test before.
	 */
	public static void runSync(Intent intent) {
		EventsSyncService.syncHelper = null;
		Robolectric.buildService(EventsSyncService.class, intent).create().startCommand(0, 1);
	}

	/** J22: the history kept by the backend comes down through the sync service and shows in the chat. */
	@Test
	public void historyFromTheBackendShowsInTheChat() throws Exception {
		String friend = server.signUp("DE", "49", "15100000001")[0];
		String me = server.signUp("PL", "48", "600100200")[0];
		AccountAuthenticator.createAccount(app, me, "secret", "secret");
		server.backend.logMessage(friend, me, "Dinner tonight?");
		server.backend.logMessage(me, friend, "Sure, at eight");

		runSync(null);

		ChatTestSupport.waitFor(() -> AccountManager.get(app).getUserData(AccountAuthenticator.getAccount(app),
				"betlic.fortis.yungo.EVENTS_SYNC_FINISHED") != null);
		assertEquals(Integer.valueOf(1), ChatTestSupport.queryInt(app, MessagesContract.CONTENT_URI, "direction",
				"data1 = ? AND number = ?", "Dinner tonight?", friend));
		assertEquals(Integer.valueOf(0), ChatTestSupport.queryInt(app, MessagesContract.CONTENT_URI, "direction",
				"data1 = ? AND number = ?", "Sure, at eight", friend));
		MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class,
				MessagesFragmentActivity.createIntent(app, new SipUri(friend), null)).setup().get();
		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(chat.findViewById(android.R.id.list), "Dinner tonight?")
				&& ChatTestSupport.shows(chat.findViewById(android.R.id.list), "Sure, at eight"));
	}

	/** J22: a thread archived on another device (its flag sent to the backend) is archived here by the sync. */
	@Test
	public void threadArchivedElsewhereIsArchivedAfterSync() throws Exception {
		String friend = server.signUp("DE", "49", "15100000002")[0];
		String me = server.signUp("PL", "48", "600100202")[0];
		AccountAuthenticator.createAccount(app, me, "secret", "secret");
		server.backend.logMessage(friend, me, "Dinner tonight?");
		SyncChanges otherDevice = new SyncChanges();
		otherDevice.items.add(new SyncItem(3, 1, friend));
		HttpActionExecutor.execute(app, new EventFlagsRequest(otherDevice));

		runSync(null);

		ChatTestSupport.waitFor(() -> Integer.valueOf(1).equals(ChatTestSupport.queryInt(app,
				ThreadsContract.threadsUri, "th_archive", "th_number = ?", friend)));
	}

	/** A history download the server fails leaves the first sync unfinished, so it is tried again. */
	@Test
	public void failedDownloadLeavesSyncUnfinished() throws Exception {
		String me = server.signUp("PL", "48", "600100201")[0];
		AccountAuthenticator.createAccount(app, me, "secret", "secret");
		final List<String> phases = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				phases.add(intent.getStringExtra("betlic.fortis.yungo.EVENTS_SYNC"));
			}
		}, new IntentFilter("betlic.fortis.yungo.EVENTS_SYNC"));
		server.backend.answerNext("/ch.ashx", "Service unavailable");

		runSync(null);

		ChatTestSupport.waitFor(() -> phases.contains("betlic.fortis.yungo.EVENTS_SYNC_FINISHED"));
		assertNull(AccountManager.get(app).getUserData(AccountAuthenticator.getAccount(app), "betlic.fortis.yungo.EVENTS_SYNC_FINISHED"));
	}
}
