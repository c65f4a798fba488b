package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jalvatra.sip.SipUri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.service.EventsService;
import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

	@Rule
	public final BackendRule server = new BackendRule();
	private final Application app = RuntimeEnvironment.getApplication();
	private MessagesFragmentActivity chat;

	@Before
	public void openChat() throws Exception {
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		SipTestSupport.startRegistered(app, server, "600100200");
		Robolectric.buildService(EventsService.class).create().startCommand(0, 1);
		chat = Robolectric.buildActivity(MessagesFragmentActivity.class,
				MessagesFragmentActivity.createIntent(app, new SipUri("1002"), null)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J16: a text typed and sent in the chat screen shows in the conversation and is reported sent. */
	@Test
	public void typedTextShowsAndIsReportedSent() throws Exception {
		((EditText) chat.findViewById(R.id.edt_message_content)).setText("See you at noon");
		chat.findViewById(R.id.btn_message_send).performClick();

		ChatTestSupport.waitFor(() -> Integer.valueOf(1).equals(ChatTestSupport.queryInt(app, MessagesContract.CONTENT_URI,
				"state", "data1 = ? AND number = ?", "See you at noon", "1002")));
		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(chat.findViewById(android.R.id.list), "See you at noon"));
		assertEquals("", ((EditText) chat.findViewById(R.id.edt_message_content)).getText().toString());
	}

	/** An empty or blank message can't be sent: the send button stays disabled until text is typed. */
	@Test
	public void blankMessageCannotBeSent() {
		View send = chat.findViewById(R.id.btn_message_send);
		EditText input = (EditText) chat.findViewById(R.id.edt_message_content);
		assertFalse(send.isEnabled());
		input.setText("   ");
		assertFalse(send.isEnabled());
		input.setText("Hi");
		assertTrue(send.isEnabled());
	}
}
