package unique.packagename.messages.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import betlic.fortis.yungo.R;
import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsManager;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.MessagesContract;
import unique.packagename.events.ThreadsContract;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareIntoChatTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Text shared from another app goes Main → home → share picker, and lands in the chosen chat. */
	@Test
	public void sharedTextLandsInTheChosenChat() throws Exception {
		// Signed up earlier, with the first contacts sync done.
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		AccountManager.get(app).setUserData(AccountAuthenticator.getAccount(app), "betlic.fortis.yungo.CONTACTS_FINISHED_SYNC", "true");
		SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
		settings.getSetting("settings_key_user_name").value = "48600100200";
		settings.saveToDefaultPreferences();
		ContentValues thread = new ContentValues();
		thread.put("th_number", "1002");
		thread.put("th_type", 3);
		thread.put("th_name", "Ann");
		app.getContentResolver().insert(ThreadsContract.threadsUri, thread);
		ContentValues message = new ContentValues();
		message.put("number", "1002");
		message.put("type", 3);
		message.put("timestamp", 1700000000000L);
		message.put("direction", 1);
		message.put("deleted", 0);
		message.put("pay", 0);
		message.put("data1", "Hello");
		app.getContentResolver().insert(MessagesContract.CONTENT_URI, message);

		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
		Main main = Robolectric.buildActivity(Main.class, send).setup().get();
		ChatTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		TabsFragmentActivity tabs = follow(main, TabsFragmentActivity.class);
		ShareMessagesActivity share = follow(tabs, ShareMessagesActivity.class);

		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(share.getWindow().getDecorView(), "Ann"));
		ListView recent = (ListView) share.findViewById(android.R.id.list);
		recent.performItemClick(recent.getChildAt(0), 0, recent.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		MessagesFragmentActivity chat = follow(share, MessagesFragmentActivity.class);
		assertEquals("Look at this", ((EditText) chat.findViewById(R.id.edt_message_content)).getText().toString());
	}
}
