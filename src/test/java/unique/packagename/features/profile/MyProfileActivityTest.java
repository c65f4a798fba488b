package unique.packagename.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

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
import com.android.camera.CropImageActivity;
import unique.packagename.SipTestSupport;
import unique.packagename.features.gallery.HostMedia;
import unique.packagename.http.BackendRule;
import unique.packagename.util.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/** The profile store is process-wide; each test starts as a fresh install does. */
	@Before
	public void clearProfile() {
		UserProfileManager.getInstance().clear();
	}

	static void waitForToast(String text) throws Exception {
		SipTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the profile and waits until the server's profile and password state have arrived. */
	static MyProfileActivity openProfile() throws Exception {
		return openProfile(null);
	}

	/** Opens the profile with the given intent, as openProfile(). */
	public static MyProfileActivity openProfile(Intent intent) throws Exception {
		final MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
		SipTestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.profile_your_number_val)).getText().length() > 0
				&& activity.passwordView.hasOnClickListeners());
		return activity;
	}

	static Dialog clickOk(Dialog dialog) {
		((TextView) dialog.findViewById(R.id.custom_dialog_ok)).performClick();
		return dialog;
	}

	/** The profile opens with the server's data; a new name and status are saved and read back. */
	@Test
	public void profileShowsServerDataAndSavesNameAndStatus() throws Exception {
		String[] account = server.signUp("GB", "44", "7700900200");
		MyProfileActivity profile = openProfile();
		assertEquals("+447700900200", ((TextView) profile.findViewById(R.id.profile_your_number_val)).getText().toString());

		profile.firstNameField.setText("Ann");
		profile.cityField.setText("Leeds");
		profile.statusField.performClick();
		Dialog status = ShadowDialog.getLatestDialog();
		((EditText) status.findViewById(R.id.status_input)).setText("At work");
		clickOk(status);
		shadowOf(profile).clickMenuItem(R.id.save);
		assertTrue(profile.isFinishing());
		SipTestSupport.waitFor(() -> !UserProfileManager.getInstance().isPerformUpload());

		BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		UserProfileManager.loadProfileWithCredentials(RuntimeEnvironment.getApplication(), account[0], account[1],
				BackendRule.recorder(UserProfileLoadedListener.class, calls), true);
		UserProfile saved = (UserProfile) BackendRule.next(calls)[1];
		assertEquals("Ann", saved.getFirstName());
		assertEquals("Leeds", saved.getCity());

		MyProfileActivity reopened = openProfile();
		assertEquals("Ann", reopened.firstNameField.getText().toString());
		assertEquals("At work", reopened.statusField.getText().toString());
	}

	/** A malformed e-mail is refused by the server: the save stays pending and the next opening reports it. */
	@Test
	public void invalidEmailIsRefusedAndReported() throws Exception {
		server.signUp("GB", "44", "7700900201");
		MyProfileActivity profile = openProfile();
		profile.emailField.setText("not-an-address");
		shadowOf(profile).clickMenuItem(R.id.save);

		MyProfileActivity reopened = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		waitForToast(reopened.getString(R.string.profile_error_id_error, reopened.getString(R.string.app_name)));
		assertTrue(UserProfileManager.getInstance().isPerformUpload());
	}

	/** A user name taken by another account is refused in the dialog; a free one is set. */
	@Test
	public void takenUserNameIsRefusedAndFreeOneIsSet() throws Exception {
		server.signUp("GB", "44", "7700900202");
		assertEquals("200", ProfileUtils.checkUsername("ann.smith"));
		server.signUp("GB", "44", "7700900203");
		MyProfileActivity profile = openProfile();

		profile.vippieIdField.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.value_et)).setText("ann.smith");
		clickOk(dialog);
		TextInputLayout layout = (TextInputLayout) dialog.findViewById(R.id.value_til);
		String taken = profile.getString(R.string.set_username_already_in_use_please_choose_another);
		SipTestSupport.waitFor(() -> layout.getError() != null && taken.equals(layout.getError().toString()));

		((EditText) dialog.findViewById(R.id.value_et)).setText("ann.jones");
		clickOk(dialog);
		SipTestSupport.waitFor(() -> !dialog.isShowing());
		assertEquals("ann.jones", profile.vippieIdField.getText().toString());
		assertEquals("408", ProfileUtils.checkUsername("ann.smith"));
	}

	/** A first password is set, then changed; the old one is refused afterwards. */
	@Test
	public void passwordIsSetChangedAndOldOneRefused() throws Exception {
		server.signUp("GB", "44", "7700900204");
		MyProfileActivity profile = openProfile();

		profile.passwordView.performClick();
		Dialog set = ShadowDialog.getLatestDialog();
		((EditText) set.findViewById(R.id.password)).setText("secret1");
		((EditText) set.findViewById(R.id.confirm_password)).setText("secret1");
		clickOk(set);
		waitForToast(profile.getString(R.string.password_set_success));

		changePassword(profile, "secret1", "secret2");
		waitForToast(profile.getString(R.string.password_changed));
		changePassword(profile, "secret1", "secret3");
		waitForToast(profile.getString(R.string.password_wrong_old_pass));
	}

	private static void changePassword(MyProfileActivity profile, String oldPassword, String newPassword) {
		profile.passwordView.performClick();
		Dialog change = ShadowDialog.getLatestDialog();
		((EditText) change.findViewById(R.id.old_password)).setText(oldPassword);
		((EditText) change.findViewById(R.id.password)).setText(newPassword);
		((EditText) change.findViewById(R.id.confirm_password)).setText(newPassword);
		clickOk(change);
	}
	/** A birthday the app cannot read is skipped; the rest of the fetched profile is saved. */
	@Test
	public void unreadableBirthdayKeepsRestOfFetchedProfile() throws Exception {
		String[] account = server.signUp("GB", "44", "7700900206");
		HttpURLConnection update = (HttpURLConnection) new URL(server.backend.url() + "pd.ashx").openConnection();
		update.setDoOutput(true);
		update.getOutputStream().write(("l=" + account[0] + "&p=" + account[1] + "&fn=Ann&bd=05/03/1990").getBytes("UTF-8"));
		assertEquals(200, update.getResponseCode());

		BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
		UserProfileManager.loadProfile(RuntimeEnvironment.getApplication(), BackendRule.recorder(ProfileListener.class, calls), true);
		assertEquals("onProfileLoaded", BackendRule.next(calls)[0]);
		assertEquals("Ann", UserProfileManager.getInstance().getFirstName());
	}

	/** A picture picked from the device's media is cropped, uploaded to the server and kept as the avatar. */
	@Test
	public void avatarPickedFromMediaIsUploaded() throws Exception {
		String[] account = server.signUp("GB", "44", "7700900205");
		File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/holiday.jpg");
		picture.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		HostMedia.install();
		MyProfileActivity profile = openProfile();

		profile.avatarView.performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment chooser = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("photoChange");
		chooser.getView().findViewById(R.id.avatar_select_from_gallery).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));

		cropAndCheckUploaded(profile, server, account);
	}

	/**
	 * Saves the crop that the profile's picture chooser started, then waits until the cropped
	 * picture is the account's avatar, kept by the server.
	 */
	public static void cropAndCheckUploaded(MyProfileActivity profile, BackendRule server, String[] account) throws Exception {
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) buttons.getChildAt(1)).getChildAt(1).performClick();
		shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		File avatar = new File(StorageUtils.getHiddenPath("avatars/") + account[0] + "av.jpg");
		SipTestSupport.waitFor(avatar::exists);
		HttpURLConnection stored = (HttpURLConnection) new URL(server.backend.url() + "avatar.ashx?a=get&av=" + account[0]
				+ "&l=" + account[0] + "&p=" + account[1]).openConnection();
		assertEquals(200, stored.getResponseCode());
		assertEquals("image/jpeg", stored.getContentType());
		assertTrue(stored.getContentLength() > 0);
	}
}
