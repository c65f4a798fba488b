package unique.packagename.registration.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import betlic.fortis.yungo.R;

import unique.packagename.SipTestSupport;
import unique.packagename.VippieApplication;
import unique.packagename.http.BackendRule;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.registration.signup.flow.RegistrationRequesterCallback;
import unique.packagename.registration.signup.flow.RegistrationRequester;
import unique.packagename.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFragmentTest {

	@Rule
	public final BackendRule server = new BackendRule();

	private Application app;
	private SingleActivityRegistration activity;
	private Fragment numberPart;
	private View root;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		// Opened by touch, as on a phone: no field takes the focus by itself.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		activity = Robolectric.buildActivity(SingleActivityRegistration.class).setup().get();
		numberPart = activity.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_number);
		root = activity.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_id).getView();
	}

	/**
	 * Legacy ID registration: the screen opens on the number part, the ID part hidden (nothing
	 * on it shows that part again); its form, once started, hides the number part too. The filled
	 * form creates the account and the e-mail activation notice closes the screen.
	 */
	@Test
	public void idFormCreatesAccountAndAsksForEmailActivation() throws Exception {
		assertTrue(numberPart.isVisible());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_id).isHidden());
		assertEquals(View.GONE, activity.findViewById(R.id.registration_mode_or).getVisibility());

		fill("new.caller", "secret77", "secret77", "new.caller@mail.example");
		assertTrue(numberPart.isHidden());
		root.findViewById(R.id.registration_vippie_next).performClick();

		SipTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());

		// The name is taken now.
		BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		new RegistrationRequester(app, BackendRule.recorder(RegistrationRequesterCallback.class, calls))
				.signUpByNumber(new RegistrationParameters("new.caller", "secret88", "secret88", "x@mail.example"), new RegistrationNumber());
		assertEquals("onUsernameError", BackendRule.next(calls, "onRequestStarted")[0]);
	}

	/** Refused: a too short name and unequal passwords on the phone; a taken name and no server. */
	@Test
	public void refusedFormsAreShown() throws Exception {
		fill("ab", "secret77", "secret77", "ab@mail.example");
		root.findViewById(R.id.registration_vippie_next).performClick();
		assertEquals(app.getString(R.string.set_username_msg_username_too_short), ShadowToast.getTextOfLatestToast());

		fill("caller.two", "secret77", "secret78", "two@mail.example");
		root.findViewById(R.id.registration_vippie_next).performClick();
		assertEquals(app.getString(R.string.registration_password_not_match), ShadowToast.getTextOfLatestToast());

		BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		new RegistrationRequester(app, BackendRule.recorder(RegistrationRequesterCallback.class, calls))
				.signUpByNumber(new RegistrationParameters("caller.two", "secret99", "secret99", "first@mail.example"), new RegistrationNumber());
		assertEquals("onRegistered", BackendRule.next(calls, "onRequestStarted")[0]);
		fill("caller.two", "secret77", "secret77", "two@mail.example");
		root.findViewById(R.id.registration_vippie_next).performClick();
		waitToast(app.getString(R.string.registration_used_vippie_id, app.getString(R.string.app_name)));

		SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
		settings.setStringSetting("web_server_url", "http://127.0.0.1:1/");
		settings.saveToDefaultPreferences();
		VippieApplication.getStorage().reload();
		fill("caller.three", "secret77", "secret77", "three@mail.example");
		root.findViewById(R.id.registration_vippie_next).performClick();
		waitToast(app.getString(R.string.registration_problem_with_internet_connection));
		assertFalse(activity.isFinishing());
	}

	private void fill(String login, String password, String confirm, String email) {
		EditText loginField = (EditText) root.findViewById(R.id.registration_user_login);
		loginField.requestFocus();
		loginField.setText(login);
		((EditText) root.findViewById(R.id.registration_vippie_pass_value)).setText(password);
		((EditText) root.findViewById(R.id.registration_vippie_pass_value_conf)).setText(confirm);
		((EditText) root.findViewById(R.id.registration_vippie_email_value)).setText(email);
		ShadowLooper.idleMainLooper();
	}

	private static void waitToast(String text) throws Exception {
		SipTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
