package unique.packagename.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.HostContacts;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.sync.ContactsSyncTest;
import unique.packagename.http.BackendRule;
import unique.packagename.http.ContactBlockRequest;
import unique.packagename.http.HttpActionExecutor;

@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/**
	 * A buddy picked from the block list's picker is blocked with the backend and listed; a
	 * call to it from its details is refused; unblocking it from the list empties the list.
	 */
	@Test
	public void buddyBlockedCallRefusedThenUnblocked() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long alice = signUpWithBuddy(HostContacts.install(), "Alice Smith", "600111222", "600100200");

		ActivityController<BlockListActivity> controller = Robolectric.buildActivity(BlockListActivity.class).setup();
		final BlockListActivity list = controller.get();
		waitFor(() -> list.adapter != null);
		assertEquals(View.VISIBLE, list.emptyView.getVisibility());

		shadowOf(list).clickMenuItem(R.id.action_block_contact);
		Intent pick = shadowOf(list).getNextStartedActivity();
		controller.pause();
		final BlockContactPickerActivity picker = Robolectric.buildActivity(BlockContactPickerActivity.class, pick).setup().get();
		final ListView buddies = (ListView) picker.findViewById(R.id.list);
		waitFor(() -> buddies.getAdapter() != null && buddies.getAdapter().getCount() == 1);
		buddies.performItemClick(null, 0, buddies.getItemIdAtPosition(0));
		waitFor(picker::isFinishing);

		list.adapter = null;
		controller.resume();
		waitFor(() -> list.adapter != null && list.listView.getAdapter() == list.adapter);
		assertEquals(1, list.adapter.getCount());
		View row = list.adapter.getView(0, null, list.listView);
		assertEquals("Alice Smith", ((TextView) row.findViewById(R.id.row_name)).getText().toString());
		assertEquals("+48600111222", ((TextView) row.findViewById(R.id.row_number)).getText().toString());

		Intent details = new Intent(app, ContactInfoActivity.class).putExtra("EXTRA_CONTACT_ID", alice)
				.putExtra("EXTRA_LOOKUP_KEY", String.valueOf(alice));
		ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, details).setup().get();
		ShadowAlertDialog.reset();
		View call = info.findViewById(R.id.call_normal);
		call.performClick();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.blocked_calls_title), shadowOf(refused).getTitle().toString());
		assertNull(shadowOf(info).getNextStartedActivity());

		list.listView.performItemClick(row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.unblock).performClick();
		waitFor(() -> list.adapter.getCount() == 0);
		assertEquals(View.VISIBLE, list.emptyView.getVisibility());
	}

	/**
	 * A contact blocked from its page shows the page's block switch on when the page is opened
	 * again (here from the contacts list, by its lookup key), and one tap unblocks it.
	 */
	@Test
	public void blockedContactsPageShowsSwitchOnAndOneTapUnblocks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HostContacts contacts = HostContacts.install();
		long bob = signUpWithBuddy(contacts, "Bob Brown", "600111223", "600100201");
		Intent page = new Intent(app, ContactInfoActivity.class).putExtra("EXTRA_CONTACT_ID", bob);

		blockSwitch(page).performClick();
		waitFor(() -> blockedMark(contacts, app));
		SwitchCompat blocked = blockSwitch(page.putExtra("EXTRA_LOOKUP_KEY", String.valueOf(bob)));
		assertTrue(blocked.isChecked());
		blocked.performClick();
		waitFor(() -> !blockedMark(contacts, app));
		assertEquals("{\"in\":[]}", HttpActionExecutor.execute(app, new ContactBlockRequest(true, null)).getData());
	}

	/** Signs the buddy and me up, my account in place, the buddy in my phone contacts and synced; the buddy's contact id. */
	private long signUpWithBuddy(HostContacts contacts, String name, String buddy, String me) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server.signUp("PL", "48", buddy);
		String[] account = server.signUp("PL", "48", me);
		AccountAuthenticator.createAccount(app, account[0], account[1], account[1]);
		long id = contacts.addPhoneContact(name, "+48" + buddy);
		ContactsSyncTest.sync(app);
		return id;
	}

	private static SwitchCompat blockSwitch(Intent page) {
		ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, page).setup().get();
		return (SwitchCompat) info.findViewById(R.id.contact_info_block_contact_switch);
	}

	/** Whether the contact's phone row of the app's account carries the blocked flag. */
	private static boolean blockedMark(HostContacts contacts, Application app) {
		try (Cursor rows = contacts.rows(AccountAuthenticator.getAccount(app).type, Phone.CONTENT_ITEM_TYPE)) {
			return rows.moveToFirst() && rows.getString(2).endsWith(":B");
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		SipTestSupport.waitFor(() -> {
			Thread.sleep(20);
			return condition.call();
		});
	}
}
