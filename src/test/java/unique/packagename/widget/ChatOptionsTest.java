package unique.packagename.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import betlic.fortis.yungo.R;
import unique.packagename.contacts.CustomNotificationsActivity;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.features.gallery.GalleryActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.features.wallpaper.WallpaperGalleryActivity;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.groupchat.GroupChatInfoActivity;
import unique.packagename.messages.groupchat.GroupChatRepository;
import unique.packagename.messages.threads.EventThreadFragment;
import unique.packagename.util.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class ChatOptionsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** From the group's info screen the chat keeps incoming media, is muted for the chosen period and given a bundled wallpaper. */
	@Test
	public void chatIsMutedAndGivenAWallpaper() {
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		HashMap<String, GroupChatMemberData> members = new HashMap<>();
		members.put("user1", GroupChatMemberData.createWaiting("user1", "Ann", ""));
		GroupChatRepository.getInstance().saveThread(app, "777", GroupChatThreadData.createWithData("777", "Hiking", members));
		assertFalse(new PolicyDao().loadPolicy("777", 1).isMuted());

		GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
				GroupChatInfoActivity.createIntentWithId(app, "777")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		info.findViewById(R.id.contact_info_options_save_incoming_media_switch).performClick();
		info.findViewById(R.id.contact_info_options_mute_switch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView periods = (ListView) dialog.findViewById(R.id.list_view);
		periods.performItemClick(null, 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Policy muted = new PolicyDao().loadPolicy("777", 1);
		assertTrue(muted.isMuted());
		// the chosen period is stored, and the media choice made before muting is kept
		assertEquals(2, muted.muteDatePeriod);
		assertTrue(muted.saveIncomingMedia);

		pickBundledWallpaper(info);
		File picture = new File(Uri.parse(new PolicyDao().loadPolicy("777", 1).backgroundImage).getPath());
		assertEquals(new File(StorageUtils.getHiddenPath("wallpaper/")), picture.getParentFile());
		assertTrue(picture.length() > 0);
	}

	/** The chat's own notifications, opened from its info screen: switched on with a red light, kept for this chat only. */
	@Test
	public void chatGetsItsOwnNotificationLight() {
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		GroupChatRepository.getInstance().saveThread(app, "778", GroupChatThreadData.createWithData("778", "Choir", new HashMap<>()));
		GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
				GroupChatInfoActivity.createIntentWithId(app, "778")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		info.findViewById(R.id.contact_info_options_custom_notifacations).performClick();
		Intent open = shadowOf(info).getNextStartedActivity();
		CustomNotificationsActivity screen = Robolectric.buildActivity(CustomNotificationsActivity.class, open).setup().get();

		clickRow(screen, screen.customNotificationsCheckBox);
		clickRow(screen, screen.messageLight);
		android.app.AlertDialog colours = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		colours.getListView().performItemClick(null, 4, 4); // Red
		colours.dismiss(); // as the preference's posted close does
		shadowOf(Looper.getMainLooper()).idle();
		screen.finish();

		Policy policy = new PolicyDao().loadPolicy("778", 1);
		assertTrue(policy.enableCustomNotification);
		assertEquals("#ff0000", policy.messageLightColorHexString);
		assertFalse(new PolicyDao().loadPolicy("settings_global", 1).enableCustomNotification);
	}

	/** The group's info screen opens the chat's gallery, whose links page lists the link sent in the chat. */
	@Test
	public void chatGalleryListsTheLinkSentInTheChat() throws Exception {
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		GroupChatRepository.getInstance().saveThread(app, "779", GroupChatThreadData.createWithData("779", "Band", new HashMap<>()));
		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, GroupChatActivity.createIntent(app, "779")).setup().get();
		((EditText) chat.findViewById(R.id.edt_message_content)).setText("Our song: https://example.org/song");
		chat.findViewById(R.id.btn_message_send).performClick();
		GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
				GroupChatInfoActivity.createIntentWithId(app, "779")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		info.findViewById(R.id.contact_info_options_media_links_docs_button).performClick();
		Intent open = shadowOf(info).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		List<Fragment> pages = gallery.getSupportFragmentManager().getFragments();
		assertEquals(3, pages.size());
		ListView links = ((EventThreadFragment) pages.get(2)).getListView();
		ChatTestSupport.waitFor(() -> links.getAdapter().getCount() == 1);
		assertTrue(((EventThreadFragment) pages.get(1)).getListView().getAdapter().isEmpty());
		// The files page offers a search box in the action bar.
		((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(1);
		gallery.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MenuItemCompat.getActionView(shadowOf(gallery).getOptionsMenu().findItem(R.id.action_search)) instanceof SearchView);
	}

	/** A photo taken for the wallpaper goes to a crop of the portrait screen's shape. */
	@Test
	public void cameraWallpaperIsCroppedUpright() {
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		GroupChatRepository.getInstance().saveThread(app, "780", GroupChatThreadData.createWithData("780", "Runners", new HashMap<>()));
		GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
				GroupChatInfoActivity.createIntentWithId(app, "780")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		info.findViewById(R.id.contact_info_options_background_image_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertTrue(crop.getIntExtra("outputX", 0) < crop.getIntExtra("outputY", 0));
		assertTrue(crop.getIntExtra("aspectX", 0) < crop.getIntExtra("aspectY", 0));
	}

	/** The options' wallpaper: a bundled one, tapped in the chooser's gallery. */
	public static void pickBundledWallpaper(Activity screen) {
		screen.findViewById(R.id.contact_info_options_background_image_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.wallpaper_galery).performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		WallpaperGalleryActivity wallpapers = Robolectric.buildActivity(WallpaperGalleryActivity.class, gallery).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((RecyclerView) wallpapers.findViewById(R.id.gallery_recycler)).getChildAt(0).performClick();
		shadowOf(screen).receiveResult(gallery, shadowOf(wallpapers).getResultCode(), shadowOf(wallpapers).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickRow(CustomNotificationsActivity screen, Preference preference) {
		ListView rows = screen.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) == preference) {
				rows.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
