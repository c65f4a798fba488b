package unique.packagename.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;
import unique.packagename.SipTestSupport;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class HelloUpdateCheckTest {

	@Rule
	public final BackendRule server = new BackendRule();

	@After
	public void resetVersions() {
		Store.MANDATORY_VERSION = "1.0";
		Store.CURRENT_VERSION = "1.0";
	}

	/** /hello.ashx naming a newer mandatory version forces the update; a newer current one only offers it. */
	@Test
	public void newerVersionsAskForMandatoryOrOptionalUpdate() throws Exception {
		AccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), "48600100200", "secret", "secret");
		Store.MANDATORY_VERSION = "2.0";
		assertEquals(RuntimeEnvironment.getApplication().getString(betlic.fortis.yungo.R.string.hello_title_obligatory), titleOfUpdateDialog());

		Store.MANDATORY_VERSION = "1.0";
		Store.CURRENT_VERSION = "1.1";
		assertEquals(RuntimeEnvironment.getApplication().getString(betlic.fortis.yungo.R.string.hello_title_optional), titleOfUpdateDialog());
	}

	private static String titleOfUpdateDialog() throws Exception {
		VippieApplication.setPendingFlag(false);
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(TabsFragmentActivity.class).setup();
		SipTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getTitle().toString();
	}
}
