package unique.packagename.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import betlic.fortis.yungo.R;
import unique.packagename.VippieApplication;
import unique.packagename.SipTestSupport;
import unique.packagename.http.BackendRule;
import unique.packagename.registration.number.ChangeNumberFragment;

@RunWith(RobolectricTestRunner.class)
public class ChangeNumberTest {

	@Rule
	public final BackendRule server = new BackendRule();

	@Before
	public void clearProfile() {
		UserProfileManager.getInstance().clear();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
	}

	/**
	 * Change number: the profile's number opens the change-number form; the new number is
	 * confirmed, the texted code sent, and the account and the profile then have the new number.
	 */
	@Test
	public void newNumberConfirmedByTextedCodeIsShown() throws Exception {
		String[] account = server.signUp("GB", "44", "7700900220");
		MyProfileActivity profile = MyProfileActivityTest.openProfile();
		TextView number = (TextView) profile.findViewById(R.id.profile_your_number_val);
		number.performClick();
		ShadowLooper.idleMainLooper();
		String tag = ChangeNumberFragment.class.getSimpleName();
		View form = profile.getSupportFragmentManager().findFragmentByTag(tag).getView();

		((EditText) form.findViewById(R.id.registration_phone_number_value)).setText("7700900299");
		form.findViewById(R.id.registration_register_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		View codeSection = form.findViewById(R.id.verification_code_section);
		SipTestSupport.waitFor(() -> codeSection.getVisibility() == View.VISIBLE);

		((EditText) form.findViewById(R.id.verification_code_value)).setText(server.backend.lastSms("447700900299"));
		form.findViewById(R.id.registration_send_code_button).performClick();
		SipTestSupport.waitFor(() -> "+447700900299".equals(number.getText().toString()));
		assertNull(profile.getSupportFragmentManager().findFragmentByTag(tag));
		assertEquals("447700900299", VippieApplication.getSettings().getPhoneNumber());
		try (InputStream in = new URL(server.backend.url() + "profile.ashx?l=" + account[0] + "&p=" + account[1]).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"pn\":\"447700900299\""));
		}
	}

	/** Back while the form shows closes the form (not the profile). */
	@Test
	public void backClosesTheFormOnly() throws Exception {
		server.signUp("GB", "44", "7700900221");
		MyProfileActivity profile = MyProfileActivityTest.openProfile();
		profile.findViewById(R.id.profile_your_number_val).performClick();
		ShadowLooper.idleMainLooper();
		String tag = ChangeNumberFragment.class.getSimpleName();
		assertNotNull(profile.getSupportFragmentManager().findFragmentByTag(tag));

		profile.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertNull(profile.getSupportFragmentManager().findFragmentByTag(tag));
	}
}
