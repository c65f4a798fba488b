package unique.packagename.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import betlic.fortis.yungo.R;
import unique.packagename.VippieApplication;
import unique.packagename.http.BackendRule;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.settings.SettingsManager;
import unique.packagename.settings.SettingsScreensTest;

@RunWith(RobolectricTestRunner.class)
public class UserDidNumberActivityTest {

	@Rule
	public final BackendRule server = new BackendRule();

	@Before
	public void clearProfile() {
		UserProfileManager.getInstance().clear();
	}

	/**
	 * Display number: the picker offers the own number (checked) and the user name the
	 * profile loaded from the server; the one chosen from Settings "change number" becomes the
	 * display name.
	 */
	@Test
	public void ownNumberAndUserNameOfferedAndChoiceKeptAsDisplayName() throws Exception {
		server.signUp("GB", "44", "7700900210");
		// The sign-up screen keeps the number the account was registered with.
		SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
		settings.getSetting("settings_key_registration_username").value = "447700900210";
		settings.saveToDefaultPreferences();
		assertEquals("200", ProfileUtils.checkUsername("ann.did"));
		MyProfileActivityTest.openProfile();

		SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Intent open = SettingsScreensTest.clickHeader(settingsScreen, R.id.settings_header_change_number);
		UserDidNumberActivity picker = Robolectric.buildActivity(UserDidNumberActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(2, picker.radioGroup.getChildCount());
		RadioButton own = (RadioButton) picker.radioGroup.getChildAt(0);
		RadioButton userName = (RadioButton) picker.radioGroup.getChildAt(1);
		assertEquals("447700900210", own.getText().toString());
		assertTrue(own.isChecked());
		assertEquals("ann.did", userName.getText().toString());

		userName.performClick();
		// Leaving the screen (back) hands the choice back.
		picker.finish();
		shadowOf(settingsScreen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("ann.did", VippieApplication.getSettings().getDisplayName());
	}
}
