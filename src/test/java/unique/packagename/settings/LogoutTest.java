package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity.Header;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import betlic.fortis.yungo.R;
import unique.packagename.Main;
import unique.packagename.SipTestSupport;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.http.BackendRule;
import unique.packagename.service.cloud.PushRegistrar;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Rule
    public final BackendRule server = new BackendRule();

    private Application app;
    private String login;

    @Before
    public void signedUpWithPushToken() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] credentials = server.signUp("PL", "48", "600300400");
        login = credentials[0];
        AccountAuthenticator.createAccount(app, login, credentials[1], credentials[1]);
        FirebaseInstanceId.getInstance().setToken("fcm-token-2");
        PushRegistrar.register(true);
        SipTestSupport.waitFor(() -> "fcm-token-2".equals(server.backend.pushToken(login)));
    }

    @After
    public void forgetToken() {
        FirebaseInstanceId.getInstance().setToken(null);
    }

    private static void clickHeaderWithId(SettingsActivity settings, int id) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Header) adapter.getItem(i)).id == id) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no header " + id);
    }

    @Test
    public void logoutUnregistersPushRemovesAccountClosesScreensAndStartsMain() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickHeaderWithId(settings, R.id.settings_header_logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SipTestSupport.waitFor(() -> AccountAuthenticator.getAccount(app) == null);
        assertEquals("", server.backend.pushToken(login));
        assertTrue(settings.isFinishing());
        assertEquals("", VippieApplication.getSettings().getUserName());
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !Main.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("Main started again", next);
    }

    @Test
    public void refusedPushUnregistrationKeepsTheAccount() throws Exception {
        VippieApplication.getSettings().registerSipAccount().getSetting("settings_key_password").value = "wrong";
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickHeaderWithId(settings, R.id.settings_header_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SipTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.settings_logout_abort_msg), ShadowToast.getTextOfLatestToast());
        assertNotNull(AccountAuthenticator.getAccount(app));
        assertEquals("fcm-token-2", server.backend.pushToken(login));
    }

    @Test
    public void deactivationRemovesTheAccountOnTheServerAndHere() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // nothing in the app sends message 0 (deactivate); it is sent as the handler expects it
        settings.handler.sendEmptyMessage(0);

        SipTestSupport.waitFor(() -> AccountAuthenticator.getAccount(app) == null);
        assertNull(server.backend.pushToken(login));
    }
}
