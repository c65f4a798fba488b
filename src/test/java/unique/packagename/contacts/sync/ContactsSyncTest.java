package unique.packagename.contacts.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.SipTestSupport;
import unique.packagename.contacts.HostContacts;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/**
	 * The system runs the app's sync adapter. Switched off in the account, it uploads nothing
	 * and marks nobody; switched on, the phone book goes to /contacts.ashx and the phone contact
	 * whose number belongs to a user gets an app raw contact joined to it, the other stays as it
	 * was. Each run broadcasts "start" then "ok".
	 */
	@Test
	public void syncMarksAppUsersAmongPhoneContactsWhenSwitchedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] friend = server.signUp("PL", "48", "600111222");
		String[] me = server.signUp("PL", "48", "600100200");
		AccountAuthenticator.createAccount(app, me[0], me[1], me[1]);
		Account account = AccountAuthenticator.getAccount(app);
		HostContacts contacts = HostContacts.install();
		long alice = contacts.addPhoneContact("Alice Smith", "+48 600 111 222");
		contacts.addPhoneContact("Bob Brown", "+48600333444");

		AccountManager.get(app).setUserData(account, "contacts_sync_upload_contact_enable", "false");
		assertEquals("[start, ok]", sync(app).toString());
		try (Cursor ours = contacts.rows(account.type, Phone.CONTENT_ITEM_TYPE)) {
			assertFalse(ours.moveToFirst());
		}

		AccountManager.get(app).setUserData(account, "contacts_sync_upload_contact_enable", "true");
		assertEquals("[start, ok]", sync(app).toString());
		try (Cursor ours = contacts.rows(account.type, Phone.CONTENT_ITEM_TYPE)) {
			assertEquals(1, ours.getCount());
			ours.moveToFirst();
			assertEquals("+48 600 111 222", ours.getString(1));
			assertTrue(ours.getString(2), ours.getString(2).startsWith("YunGO"));
			assertEquals(alice, ours.getLong(3));
		}
		try (Cursor video = contacts.rows(account.type, "vnd.android.cursor.item/vnd.betlic.fortis.yungo.video")) {
			assertEquals(1, video.getCount());
			video.moveToFirst();
			assertEquals(friend[0], video.getString(2));
		}
	}

	/** A phone book upload the server refuses ends the run with "fail", and the first sync stays unfinished. */
	@Test
	public void refusedUploadIsReportedAsFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] me = server.signUp("PL", "48", "600100200");
		AccountAuthenticator.createAccount(app, me[0], me[1], me[1]);
		Account account = AccountAuthenticator.getAccount(app);
		HostContacts.install().addPhoneContact("Alice Smith", "+48 600 111 222");
		AccountManager.get(app).setUserData(account, "contacts_sync_upload_contact_enable", "true");
		server.backend.answerNext("/contacts.ashx", "500");
		assertEquals("[start, fail]", sync(app).toString());
		assertNull(AccountManager.get(app).getUserData(account, "betlic.fortis.yungo.CONTACTS_FINISHED_SYNC"));
	}

	/**
	 * The system's part of ContentResolver.requestSync: binds the app's sync service and starts a
	 * sync; returns the CONTACTS_SYNC states broadcast until the sync ends.
	 */
	public static List<String> sync(Application app) throws Exception {
		final List<String> states = new ArrayList<>();
		// The service keeps its adapter in a static field, which outlives an earlier test's
		// application in this JVM.
		Field adapterField = ContactsSyncService.class.getDeclaredField("syncAdapter");
		adapterField.setAccessible(true);
		adapterField.set(null, null);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getStringExtra("betlic.fortis.yungo.CONTACTS_SYNC"));
			}
		}, new IntentFilter("betlic.fortis.yungo.CONTACTS_SYNC"));
		HostContacts.startSync(AccountAuthenticator.getAccount(app), ContactsContract.AUTHORITY, new Bundle());
		SipTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Thread.sleep(20);
				return states.size() >= 2;
			}
		});
		return states;
	}
}
