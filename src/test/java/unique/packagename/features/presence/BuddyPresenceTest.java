package unique.packagename.features.presence;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.HostContacts;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.sync.ContactsSyncTest;
import unique.packagename.contacts.view.ContactsFragment;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.tabs.TabsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class BuddyPresenceTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/**
	 * The own status set on the profile screen is published through the engine's presence
	 * publisher (the web presence): the backend then tells others "away" with the typed text.
	 */
	@Test
	public void ownStatusSetOnProfileIsPublished() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final String[] me = SipTestSupport.startRegistered(app, server, "600100200");
		UserProfileManager.getInstance().edit().setLogin(me[0]).commit();
		AccountAuthenticator.createAccount(app, me[0], me[1], me[1]);

		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		profile.findViewById(R.id.profile_status).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.status_input)).setText("In a meeting");
		((RadioGroup) dialog.findViewById(R.id.presence_group)).check(R.id.presence_away);
		dialog.findViewById(R.id.custom_dialog_ok).performClick();

		final String[] seen = {null};
		SipTestSupport.waitFor(() -> {
			Thread.sleep(50);
			seen[0] = WebPresenceManager.sendRequest("getLastActive", new JSONObject().put("l", me[0]), null).body;
			return seen[0].contains("\"away\"") && seen[0].contains("In a meeting");
		});
	}

	/**
	 * A buddy's published status and text reach the app once the SIP engine opens (its web
	 * presence asks /presence for the buddies' statuses), and show on the buddy's row of the
	 * contacts list.
	 */
	@Test
	public void buddyStatusShowsOnContactsList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server.signUp("PL", "48", "600111222");
		// The buddy's own app publishes its status.
		assertEquals(200, WebPresenceManager.sendRequest("setStatus", new JSONObject().put("s", "away"), null).statusCode);
		assertEquals(200, WebPresenceManager.sendRequest("setTextStatus", new JSONObject().put("ts", "In a meeting"), null).statusCode);

		String[] me = server.signUp("PL", "48", "600100200");
		UserProfileManager.getInstance().edit().setLogin(me[0]).commit();
		AccountAuthenticator.createAccount(app, me[0], me[1], me[1]);
		HostContacts contacts = HostContacts.install();
		contacts.addPhoneContact("Alice Smith", "+48600111222");
		ContactsSyncTest.sync(app);

		VippieApplication.startMonitoring();
		TabsFragmentActivity home = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		ContactsFragment fragment = (ContactsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
		final ListView list = (ListView) fragment.getView().findViewById(R.id.list);
		final String[] shown = {null};
		ChatTestSupport.waitFor(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2000);
			shown[0] = list.getChildCount() == 0 ? null
					: ((TextView) list.getChildAt(0).findViewById(R.id.contacts_row_presence)).getText().toString();
			return "In a meeting".equals(shown[0]);
		});
	}

	/**
	 * A buddy's contact page subscribes to the buddy through the SIP engine; its notification
	 * makes the web presence read the buddy's last state, which the page shows by the name.
	 */
	@Test
	public void buddyStatusNotifiedOverSipShowsOnContactPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server.signUp("PL", "48", "600111222");
		assertEquals(200, WebPresenceManager.sendRequest("setStatus", new JSONObject().put("s", "away"), null).statusCode);
		String[] me = SipTestSupport.startRegistered(app, server, "600100200");
		UserProfileManager.getInstance().edit().setLogin(me[0]).commit();
		AccountAuthenticator.createAccount(app, me[0], me[1], me[1]);
		long alice = HostContacts.install().addPhoneContact("Alice Smith", "+48600111222");
		ContactsSyncTest.sync(app);

		final ContactInfoActivity page = Robolectric.buildActivity(ContactInfoActivity.class,
				new Intent(app, ContactInfoActivity.class).putExtra("EXTRA_CONTACT_ID", alice)).setup().get();
		// The web presence reads the last state a second after the notification.
		ChatTestSupport.waitFor(() -> ("Alice Smith(" + app.getString(R.string.presence_away) + ")").equals(String.valueOf(page.getTitle())));
	}
}
