package unique.packagename.events.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import betlic.fortis.yungo.R;
import unique.packagename.contacts.HostContacts;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.dialog.ContactBadgeFragmentActivity;
import unique.packagename.contacts.sync.ContactsSyncTest;
import unique.packagename.contacts.view.ContactsListTest;
import unique.packagename.events.entry.EntryHolder;
import unique.packagename.features.archive.ArchivedEventsActivity;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.ThreadsContract;
import unique.packagename.http.BackendRule;
import unique.packagename.http.HttpActionExecutor;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivity;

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

	/** A friend, in my contacts as Dieter Weber, and I sign up; gives our logins (friend, me). */
	private String[] signUpWithDieter() throws Exception {
		String friend = server.signUp("DE", "49", "15100000001")[0];
		String me = server.signUp("PL", "48", "600100200")[0];
		AccountAuthenticator.createAccount(app, me, "secret", "secret");
		HostContacts.install().addPhoneContact("Dieter Weber", "+4915100000001");
		ContactsSyncTest.sync(app);
		return new String[] {friend, me};
	}

	/**
	 * The history kept by the backend comes down through the sync service and shows in the
	 * chat, which is listed under Messages → Chat with the friend's name.
	 */
	@Test
	public void historyFromTheBackendShowsInTheChat() throws Exception {
		String[] users = signUpWithDieter();
		String friend = users[0];
		String me = users[1];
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
		TabsFragmentActivity home = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		ListView chats = ChatTestSupport.messagesTab(home, 0);
		ChatTestSupport.waitFor(() -> ChatTestSupport.lists(chats, "Dieter Weber"));
	}

	/**
	 * A thread archived on another device (its flag sent to the backend) is archived here by
	 * the sync: it leaves the Messages tabs for the Archived chats screen the Messages menu opens,
	 * where it is unarchived.
	 */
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
		TabsFragmentActivity home = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		ListView chats = ChatTestSupport.messagesTab(home, 0);
		assertFalse(ChatTestSupport.lists(chats, "Dinner tonight?"));
		Menu menu = ContactsListTest.find(home.getWindow().getDecorView(), Toolbar.class).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if ("Archived chats".equals(menu.getItem(i).getTitle().toString())) {
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
			}
		}
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ArchivedEventsActivity.class.getName(), opened.getComponent().getClassName());
		ArchivedEventsActivity archived = Robolectric.buildActivity(ArchivedEventsActivity.class, opened).setup().get();
		ListView list = (ListView) archived.findViewById(android.R.id.list);
		ChatTestSupport.waitFor(() -> ChatTestSupport.lists(list, "Dinner tonight?"));
		ChatTestSupport.tapAction(archived, 0, 6);
		ChatTestSupport.waitFor(() -> !ChatTestSupport.lists(list, "Dinner tonight?") && ChatTestSupport.lists(chats, "Dinner tonight?"));
	}

	/**
	 * A chat's avatar on the Chat tab opens the contact's badge, with the contact's name and no
	 * title bar; its chat action opens the chat.
	 */
	@Test
	public void chatAvatarOpensTheContactsBadgeAndItsChat() throws Exception {
		String[] users = signUpWithDieter();
		server.backend.logMessage(users[0], users[1], "Dinner tonight?");
		runSync(null);
		TabsFragmentActivity home = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		ListView chats = ChatTestSupport.messagesTab(home, 0);
		ChatTestSupport.waitFor(() -> ChatTestSupport.lists(chats, "Dieter Weber"));
		// Laying the list out binds the row again, and the contact's lookup may answer later.
		ChatTestSupport.waitFor(() -> ((EntryHolder) chats.getChildAt(0).getTag()).contact != null);

		chats.getChildAt(0).findViewById(R.id.avatar_image).performClick();
		ContactBadgeFragmentActivity badge = Robolectric.buildActivity(ContactBadgeFragmentActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Dieter Weber", ((TextView) badge.findViewById(R.id.details_dialog_name)).getText().toString());
		assertTrue(badge.findViewById(R.id.details_dialog_avatar).isShown());
		assertNull(badge.getSupportActionBar());
		((ViewGroup) badge.findViewById(R.id.details_dialog_actions)).getChildAt(0).performClick();
		MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class,
				shadowOf(badge).getNextStartedActivity()).setup().get();
		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(chat.findViewById(android.R.id.list), "Dinner tonight?"));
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
