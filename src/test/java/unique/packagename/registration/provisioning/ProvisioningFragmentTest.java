package unique.packagename.registration.provisioning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import betlic.fortis.yungo.R;

import unique.packagename.SipTestSupport;
import unique.packagename.VippieApplication;
import unique.packagename.http.BackendRule;
import unique.packagename.registration.contactsSynchronization.SynchronizationOptionsActivity;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.signup.SignUpActivityTest;
import unique.packagename.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningFragmentTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/**
	 * Codes refused on the code login: none typed, one no operator handed out, and with the server
	 * out of reach; a code texted by the operator is filled in.
	 */
	@Test
	public void refusedCodesAreShownAndTextedCodeIsFilledIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Without the login screen's extra the code login shows.
		SingleActivityLogin activity = Robolectric.buildActivity(SingleActivityLogin.class).setup().get();
		EditText code = (EditText) activity.findViewById(R.id.provisioning);
		View submit = activity.findViewById(R.id.registration_vippie_pass_button);

		submit.performClick();
		assertEquals(app.getString(R.string.registration_provisioning_miss), String.valueOf(code.getError()));

		code.setText("404404");
		submit.performClick();
		waitError(code, app.getString(R.string.registration_provisioning_error));
		assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);

		SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
		settings.setStringSetting("web_server_url", "http://127.0.0.1:1/");
		settings.saveToDefaultPreferences();
		VippieApplication.getStorage().reload();
		submit.performClick();
		waitError(code, app.getString(R.string.http_connection_failed));

		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[]{SignUpActivityTest.deliverPdu("48500500500", "Your ExampleTel code is: 552104")});
		sms.putExtra("format", "3gpp");
		app.sendOrderedBroadcast(sms, null);
		ShadowLooper.idleMainLooper();
		assertEquals("552104", code.getText().toString());
	}

	/** A code already in the SMS inbox is filled in and sent at once; it logs the account in. */
	@Test
	public void codeInInboxIsSentAtOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] account = server.signUp("PL", "48", "600300100");
		server.backend.addProvisioningCode("318264", account[0]);
		Robolectric.setupContentProvider(Inbox.class, "sms");

		SingleActivityLogin activity = Robolectric.buildActivity(SingleActivityLogin.class).setup().get();
		assertEquals("318264", ((EditText) activity.findViewById(R.id.provisioning)).getText().toString());
		Intent[] next = new Intent[1];
		SipTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(SynchronizationOptionsActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(account[0], AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0].name);
	}

	/** The phone's SMS inbox, holding the operator's text with the code. */
	public static class Inbox extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
			cursor.addRow(new Object[]{"Welcome! Your ExampleTel code is: 318264"});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static void waitError(EditText field, String error) throws Exception {
		SipTestSupport.waitFor(() -> error.equals(String.valueOf(field.getError())));
	}
}
