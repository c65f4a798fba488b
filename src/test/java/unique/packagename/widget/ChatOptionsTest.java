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
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import betlic.fortis.yungo.R;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.features.wallpaper.WallpaperGalleryActivity;
import unique.packagename.messages.groupchat.GroupChatInfoActivity;
import unique.packagename.messages.groupchat.GroupChatRepository;

@RunWith(RobolectricTestRunner.class)
public class ChatOptionsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** J20: from the group's info screen the chat is muted for the chosen period and given a wallpaper. */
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
		info.findViewById(R.id.contact_info_options_mute_switch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView periods = (ListView) dialog.findViewById(R.id.list_view);
		periods.performItemClick(null, 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(new PolicyDao().loadPolicy("777", 1).isMuted());

		// The wallpaper: the chooser's bundled gallery answers with the picked picture.
		info.findViewById(R.id.contact_info_options_background_image_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.wallpaper_galery).performClick();
		Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(WallpaperGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		Uri picture = Uri.fromFile(new File(app.getFilesDir(), "sunset.jpg"));
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("key_result_uri", picture));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(picture.toString(), new PolicyDao().loadPolicy("777", 1).backgroundImage);
	}
}
