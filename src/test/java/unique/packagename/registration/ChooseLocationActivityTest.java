package unique.packagename.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import betlic.fortis.yungo.R;

import unique.packagename.Main;
import unique.packagename.SipTestSupport;
import unique.packagename.VippieApplication;
import unique.packagename.http.BackendRule;
import unique.packagename.registration.contactsSynchronization.SynchronizationOptionsActivity;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class ChooseLocationActivityTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/**
	 * A region picked, then on the login screen the operator's
	 * provisioning code logs in; the account is made and the contacts sync options lead to Main.
	 */
	@Test
	public void regionThenProvisioningCodeLogsInAndOpensMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] account = server.signUp("GB", "44", "7700900100");
		server.backend.addProvisioningCode("op-5521", account[0]);

		ChooseLocationActivity location = Robolectric.buildActivity(ChooseLocationActivity.class).setup().get();
		((Spinner) location.findViewById(R.id.registration_region_spiner)).setSelection(2);
		location.findViewById(R.id.agree_location).performClick();
		SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
		assertEquals("US", VippieApplication.getSettings().getRegionIso());
		Intent login = shadowOf(location).getNextStartedActivity();
		assertEquals(SingleActivityLogin.class.getName(), login.getComponent().getClassName());
		// The region screen writes the product's own server; the backend stand-in takes its place.
		settings.setStringSetting("web_server_url", server.backend.url());
		settings.saveToDefaultPreferences();
		VippieApplication.getStorage().reload();

		SingleActivityLogin activity = Robolectric.buildActivity(SingleActivityLogin.class, login).setup().get();
		activity.findViewById(R.id.registration_login_button).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		((EditText) activity.findViewById(R.id.provisioning)).setText("op-5521");
		activity.findViewById(R.id.registration_vippie_pass_button).performClick();

		Intent next = nextStarted(activity);
		assertEquals(SynchronizationOptionsActivity.class.getName(), next.getComponent().getClassName());
		Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
		assertEquals(1, accounts.length);
		assertEquals(account[0], accounts[0].name);
		assertEquals(server.backend.url(), settings.getSetting("web_server_url").value);

		SynchronizationOptionsActivity sync = Robolectric.buildActivity(SynchronizationOptionsActivity.class, next).setup().get();
		sync.findViewById(R.id.button_ok).performClick();
		assertEquals(Main.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
		assertEquals("true", AccountManager.get(app).getUserData(accounts[0], "contacts_sync_upload_contact_enable"));
	}

	/** The next activity the screen started, waiting while the app's background work comes back. */
	static Intent nextStarted(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		SipTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
