package unique.packagename.service.cloud;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unique.packagename.SipTestSupport;
import unique.packagename.VippieApplication;
import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class PushTokenRegistrationTest {

	@Rule
	public final BackendRule server = new BackendRule();

	@After
	public void forgetToken() {
		FirebaseInstanceId.getInstance().setToken(null);
	}

	@Test
	public void refreshedTokenIsRegisteredWithServerAndKept() throws Exception {
		server.signUp("PL", "48", "600100700");
		FirebaseInstanceId.getInstance().setToken("fcm-token-1");

		Robolectric.setupService(CloudMessagingInstanceIDService.class).onTokenRefresh();

		// the registrar posts on its own thread and keeps the token once the server answers 200
		SipTestSupport.waitFor(() -> "fcm-token-1".equals(
				VippieApplication.getSettings().registerSipAccount().getSetting("settings_key_push_reg_id").value));
	}
}
