package unique.packagename.registration.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import unique.packagename.registration.contactsSynchronization.SynchronizationOptionsActivity;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.registration.signup.SignUpActivityTest;
import unique.packagename.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFragmentTest {

	@Rule
	public final BackendRule server = new BackendRule();

	private Application app;
	private SingleActivityRegistration activity;
	private RegistrationFragment fragment;
	private View root;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");
		activity = Robolectric.buildActivity(SingleActivityRegistration.class).setup().get();
		fragment = (RegistrationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_number);
		root = fragment.getView();
	}

	/**
	 * Legacy registration: the number typed and confirmed, the texted code taken from the
	 * incoming SMS and sent; the account is made and the contacts sync options open.
	 */
	@Test
	public void numberAndTextedCodeCreateAccount() throws Exception {
		enterNumber("600200300");
		confirmNumber();
		waitVisible(R.id.verification_code_section);
		assertEquals(View.VISIBLE, root.findViewById(R.id.registration_countdown).getVisibility());

		String code = server.backend.lastSms("48600200300");
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[]{SignUpActivityTest.deliverPdu("48500500500", "Your ExampleTel code is: " + code)});
		sms.putExtra("format", "3gpp");
		app.sendOrderedBroadcast(sms, null);
		ShadowLooper.idleMainLooper();
		assertEquals(code, ((EditText) root.findViewById(R.id.verification_code_value)).getText().toString());
		assertFalse(shadowOf(fragment.countDownTimer).hasStarted());

		root.findViewById(R.id.registration_send_code_button).performClick();
		Intent[] started = new Intent[1];
		SipTestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(SynchronizationOptionsActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
		assertEquals("48600200300", VippieApplication.getSettings().registerSipAccount()
				.getSetting("settings_key_registration_username").value);
	}

	/** The SMS gateway busy, the device over its SMS requests, and the server out of reach. */
	@Test
	public void refusedNumberRequestsAreShown() throws Exception {
		enterNumber("600200400");
		server.backend.answerNext("/register.ashx", "414");
		confirmNumber();
		waitToast(app.getString(R.string.registration_try_in_hour));

		server.backend.answerNext("/register.ashx", "403");
		root.findViewById(R.id.registration_register_button).performClick();
		confirmNumber();
		waitToast(app.getString(R.string.registration_too_many_sms_request_from_the_same_device));
		// The number is offered again for a code by call-back.
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("+48 600200400",
				((TextView) offer.findViewById(R.id.registration_dialog_sms_number)).getText().toString());
		offer.dismiss();

		SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
		settings.setStringSetting("web_server_url", "http://127.0.0.1:1/");
		settings.saveToDefaultPreferences();
		VippieApplication.getStorage().reload();
		root.findViewById(R.id.registration_register_button).performClick();
		confirmNumber();
		waitToast(app.getString(R.string.registration_problem_with_internet_connection));
		assertEquals(View.GONE, root.findViewById(R.id.verification_code_section).getVisibility());
	}

	/**
	 * A wrong code is refused and code entry stays; when the resend countdown runs out a call-back
	 * is offered.
	 */
	@Test
	public void wrongCodeRefusedThenCallbackOffered() throws Exception {
		enterNumber("600200500");
		confirmNumber();
		waitVisible(R.id.verification_code_section);
		EditText codeField = (EditText) root.findViewById(R.id.verification_code_value);

		codeField.setText("12");
		root.findViewById(R.id.registration_send_code_button).performClick();
		assertEquals(app.getString(R.string.registration_invalid_verification_code), String.valueOf(codeField.getError()));

		String code = server.backend.lastSms("48600200500");
		codeField.setText(code.equals("1111") ? "2222" : "1111");
		root.findViewById(R.id.registration_send_code_button).performClick();
		waitToast(app.getString(R.string.registration_wrong_authorisation_code));
		assertEquals(View.VISIBLE, root.findViewById(R.id.verification_code_section).getVisibility());
		assertTrue(root.findViewById(R.id.registration_send_code_button).isEnabled());
		assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);

		// The resend countdown (60 s) runs out.
		assertTrue(shadowOf(fragment.countDownTimer).hasStarted());
		shadowOf(fragment.countDownTimer).invokeFinish();
		assertEquals(View.VISIBLE, root.findViewById(R.id.registration_start_callback).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.registration_countdown).getVisibility());
	}

	private void enterNumber(String number) {
		View field = root.findViewById(R.id.registration_phone_number_value);
		field.requestFocus();
		assertEquals(View.VISIBLE, root.findViewById(R.id.registration_register_button).getVisibility());
		((EditText) field).setText(number);
		root.findViewById(R.id.registration_register_button).performClick();
	}

	private static void confirmNumber() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void waitVisible(int id) throws Exception {
		SipTestSupport.waitFor(() -> root.findViewById(id).getVisibility() == View.VISIBLE);
	}

	private static void waitToast(String text) throws Exception {
		SipTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
