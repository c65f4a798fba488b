package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvatra.pjsipwrapper.PjsipStack;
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
import unique.packagename.features.starredmessages.StarredMessagesActivity;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.forward.ForwardMessagesActivity;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.settings.SettingsScreensTest;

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

	/** Types the text into the chat, sends it and waits until it is reported sent to the number. */
	private void send(String text, String number) throws Exception {
		((EditText) chat.findViewById(R.id.edt_message_content)).setText(text);
		chat.findViewById(R.id.btn_message_send).performClick();
		ChatTestSupport.waitFor(() -> Integer.valueOf(1).equals(ChatTestSupport.queryInt(app, MessagesContract.CONTENT_URI,
				"state", "data1 = ? AND number = ?", text, number)));
	}

	/** The position of the chat's last row. */
	private int lastRow() throws Exception {
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		ChatTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		return list.getAdapter().getCount() - 1;
	}

	/** A text typed and sent in the chat screen shows in the conversation and is reported sent. */
	@Test
	public void typedTextShowsAndIsReportedSent() throws Exception {
		send("See you at noon", "1002");
		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(chat.findViewById(android.R.id.list), "See you at noon"));
		assertEquals("", ((EditText) chat.findViewById(R.id.edt_message_content)).getText().toString());
	}

	/** A sent message, selected in the chat and forwarded to another conversation of the recent list, is sent there. */
	@Test
	public void sentMessageIsForwardedToAnotherConversation() throws Exception {
		PjsipStack.receiveMessage("<sip:1003@sip.test>", "~[ID:m50]Hi there");
		send("See you at noon", "1002");
		ChatTestSupport.tapAction(chat, lastRow(), 256);
		ForwardMessagesActivity forward = Robolectric.buildActivity(ForwardMessagesActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView recent = (ListView) forward.findViewById(android.R.id.list);
		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(recent, "1003"));
		for (int i = 0; i < recent.getChildCount(); i++) {
			if (ChatTestSupport.shows(recent.getChildAt(i), "1003")) {
				recent.performItemClick(recent.getChildAt(i), i, recent.getItemIdAtPosition(i));
			}
		}
		assertTrue(forward.findViewById(R.id.share_fab).isShown());
		forward.findViewById(R.id.share_fab).performClick();

		ChatTestSupport.waitFor(() -> Integer.valueOf(1).equals(ChatTestSupport.queryInt(app, MessagesContract.CONTENT_URI,
				"state", "data1 = ? AND number = ?", "See you at noon", "1003")));
	}

	/** A message starred in the chat is listed on the starred messages that Settings opens. */
	@Test
	public void starredMessageIsListedOnStarredMessages() throws Exception {
		send("See you at noon", "1002");
		ChatTestSupport.tapAction(chat, lastRow(), 16);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		StarredMessagesActivity starred = Robolectric.buildActivity(StarredMessagesActivity.class,
				SettingsScreensTest.clickHeader(settings, R.id.settings_header_prefs_starredmsg)).setup().get();

		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(starred.findViewById(android.R.id.list), "See you at noon"));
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
