package unique.packagename.contacts.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.HostContacts;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.service.EventsService;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.MessagesFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class SendContactCardTest {

	@Rule
	public final BackendRule server = new BackendRule();
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MessagesFragmentActivity> chat;

	@After
	public void closeChat() throws Exception {
		if (chat != null) {
			chat.pause().stop().destroy();
		}
	}

	/** A phone contact picked through the chat's contact button is sent as a contact card and shows in the chat. */
	@Test
	public void pickedContactIsSentAsCard() throws Exception {
		long alice = HostContacts.install().addPhoneContact("Alice Smith", "+48600111222");
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		SipTestSupport.startRegistered(app, server, "600100200");
		Robolectric.buildService(EventsService.class).create().startCommand(0, 1);
		chat = Robolectric.buildActivity(MessagesFragmentActivity.class,
				MessagesFragmentActivity.createIntent(app, new SipUri("1005"), null)).setup();
		chat.get().findViewById(R.id.share_contact).performClick();
		Intent pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
		assertEquals(ContactsFragmentActivity.class.getName(), pick.getComponent().getClassName());
		// The picker answers with the contact's id and lookup key (see ContactsListTest).
		shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("contact_id", alice).putExtra("contact_lookup_key", String.valueOf(alice)));
		shadowOf(Looper.getMainLooper()).idle();

		Intent create = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
		CreateVcardFromContactActivity card = Robolectric.buildActivity(CreateVcardFromContactActivity.class, create).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView fields = (ListView) card.findViewById(android.R.id.list);
		assertEquals(1, fields.getCount());
		assertTrue(fields.isItemChecked(0));
		shadowOf(card).clickMenuItem(R.id.send);
		assertTrue(card.isFinishing());

		ChatTestSupport.waitFor(() -> Integer.valueOf(1).equals(ChatTestSupport.queryInt(app, EventsColumns.eventsUri,
				"state", "number = ? AND type = 3 AND subtype = 5 AND data1 LIKE ?", "1005", "%TEL;TYPE=cell:+48600111222%")));
		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(chat.get().findViewById(android.R.id.list), "Alice Smith"));
	}
}
