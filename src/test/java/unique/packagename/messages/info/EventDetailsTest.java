package unique.packagename.messages.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.sip.SipUri;

import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import betlic.fortis.yungo.R;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.sync.HistorySyncTest;
import unique.packagename.http.BackendRule;
import unique.packagename.http.HttpActionTask;
import unique.packagename.http.MarkAsReadAction;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.MessagesFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {
	@Rule
	public final BackendRule server = new BackendRule();
	private final Application app = RuntimeEnvironment.getApplication();

	/** A sent message's details, opened from the chat's selection, show when the backend had it delivered and read. */
	@Test
	public void sentMessageDetailsShowDeliveredAndReadTimes() throws Exception {
		final String[] friend = server.signUp("DE", "49", "15100000001");
		String me = server.signUp("PL", "48", "600100200")[0];
		AccountAuthenticator.createAccount(app, me, "secret", "secret");
		String mid = server.backend.logMessage(me, friend[0], "Sure, at eight");
		// The friend's app marks it read.
		new HttpActionTask(app).executeSync(new MarkAsReadAction(Collections.singletonList(mid)) {
			@Override
			public Map<String, String> getHeaders(Context context) {
				Map<String, String> headers = super.getHeaders(context);
				headers.put("Authorization", "Basic " + Base64.encodeToString((friend[0] + ":" + friend[1]).getBytes(), Base64.NO_WRAP));
				return headers;
			}
		});
		HistorySyncTest.runSync(null);

		MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class,
				MessagesFragmentActivity.createIntent(app, new SipUri(friend[0]), null)).setup().get();
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(list, "Sure, at eight"));
		ChatTestSupport.tapAction(chat, list.getAdapter().getCount() - 1, 128);
		EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();

		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(details.findViewById(android.R.id.list), "Sure, at eight")
				&& ((TextView) details.findViewById(R.id.messages_info_delivered_date)).length() > 0
				&& ((TextView) details.findViewById(R.id.messages_info_read_date)).length() > 0);
	}
}
