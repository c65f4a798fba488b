package unique.packagename.registration.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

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

import unique.packagename.Main;
import unique.packagename.SipTestSupport;
import unique.packagename.VippieApplication;
import unique.packagename.http.BackendRule;
import unique.packagename.registration.signup.code.NumberSignUpFragment;
import unique.packagename.registration.signup.code.SignUpCodeFragment;
import unique.packagename.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/**
	 * Welcome screen, number entered (a too short one refused), the texted code delivered as an
	 * incoming SMS, the account created and the home screen started.
	 */
	@Test
	public void numberSignUpFromWelcomeEndsInAccountAndMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.agree_button).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());

		SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
		assertTrue(fragment instanceof NumberSignUpFragment);
		EditText number = (EditText) fragment.getView().findViewById(R.id.contacts_info_numbers_number);

		number.setText("1234");
		submit(fragment);
		assertEquals(app.getString(R.string.registration_wrong_number_length), String.valueOf(number.getError()));

		number.setText("600100500");
		submit(fragment);
		SipTestSupport.waitFor(() -> current(activity) instanceof SignUpCodeFragment);

		String code = server.backend.lastSms("48600100500");
		assertNotNull(code);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[]{deliverPdu("48500500500", "Your ExampleTel code is: " + code)});
		sms.putExtra("format", "3gpp");
		app.sendOrderedBroadcast(sms, null);

		Intent[] main = new Intent[1];
		SipTestSupport.waitFor(() -> (main[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(Main.class.getName(), main[0].getComponent().getClassName());
		assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
	}

	/** A typed code other than the texted one is refused and shown; the code screen stays. */
	@Test
	public void wrongCodeIsRefusedAndCodeScreenStays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");
		SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, SignUpActivity.createIntent(app)).setup().get();
		((EditText) current(activity).getView().findViewById(R.id.contacts_info_numbers_number)).setText("600100900");
		submit(current(activity));
		SipTestSupport.waitFor(() -> current(activity) instanceof SignUpCodeFragment);

		String code = server.backend.lastSms("48600100900");
		((EditText) current(activity).getView().findViewById(R.id.code)).setText(code.equals("1111") ? "2222" : "1111");
		String wrong = app.getString(R.string.registration_wrong_authorisation_code);
		SipTestSupport.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(current(activity) instanceof SignUpCodeFragment);
		assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
	}

	/** With the backend out of reach, the number screen stays and says the connection failed. */
	@Test
	public void unreachableServerShowsConnectionProblem() throws Exception {
		SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
		settings.setStringSetting("web_server_url", "http://127.0.0.1:1/");
		settings.saveToDefaultPreferences();
		VippieApplication.getStorage().reload();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");
		SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, SignUpActivity.createIntent(app)).setup().get();
		Fragment fragment = current(activity);
		((EditText) fragment.getView().findViewById(R.id.contacts_info_numbers_number)).setText("600100700");

		submit(fragment);
		String problem = app.getString(R.string.registration_problem_with_internet_connection);
		SipTestSupport.waitFor(() -> problem.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(current(activity) instanceof NumberSignUpFragment);
	}

	private static void submit(Fragment fragment) {
		fragment.getView().findViewById(R.id.button_continue).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static Fragment current(SignUpActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
	}

	/** A GSM SMS-DELIVER PDU from an international number, with a 7-bit text (plain ASCII). */
	public static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		out.write(from.length());
		out.write(0x91);
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		out.write(0x00);
		out.write(0x00);
		out.write(new byte[]{0x62, 0x21, 0x61, 0x31, 0x21, 0x00, 0x00}, 0, 7);
		out.write(body.length());
		int bits = 0;
		int acc = 0;
		for (char c : body.toCharArray()) {
			acc |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xff);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write(acc & 0xff);
		}
		return out.toByteArray();
	}
}
