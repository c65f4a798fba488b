package unique.packagename.features.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.sip.SipUri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.service.EventsService;
import unique.packagename.features.gallery.HostMedia;
import unique.packagename.features.gallery.MediaPickerActivity;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.MessagesFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class SendImageTest {
	@Rule
	public final BackendRule server = new BackendRule();
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MessagesFragmentActivity> chat;

	/**
	 * Leaves the chat as the user does: a chat left started stays subscribed to the upload
	 * progress, and in a later test it would write its own rows over that test's ones.
	 */
	@After
	public void closeChat() throws Exception {
		if (chat != null) {
			chat.pause().stop().destroy();
		}
	}

	/** The SIP engine first; then the account, whose login and password the uploads use. Returns the friend's login. */
	private String signUpAndStart() throws Exception {
		String me = SipTestSupport.startRegistered(app, server, "600100221")[0];
		String friend = server.signUp("DE", "49", "15100000021")[0];
		AccountAuthenticator.createAccount(app, me, "secret", "secret");
		Robolectric.buildService(EventsService.class).create().startCommand(0, 1);
		return friend;
	}

	/**
	 * Picks a photo on the device through the chat's attach panel (Gallery), its album and its tile, and
	 * sends it from the preview screen.
	 */
	private void sendPhoto(String friend) throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		HostMedia.install();
		chat = Robolectric.buildActivity(MessagesFragmentActivity.class,
				MessagesFragmentActivity.createIntent(app, new SipUri(friend), null)).setup();
		chat.get().findViewById(R.id.button_attachment).performClick();
		chat.get().findViewById(R.id.send_from_gallery).performClick();
		Intent pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
		MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, pick).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The albums: all files, then the Camera folder with its one picture.
		RecyclerView albums = picker.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.gallery_recycler);
		assertEquals("Camera", ((TextView) albums.getChildAt(1).findViewById(R.id.album_title)).getText().toString());
		albums.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView tiles = picker.getSupportFragmentManager().findFragmentByTag("fr").getView().findViewById(R.id.gallery_recycler);
		tiles.getChildAt(0).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(chat.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		Intent preview = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
		MultiAttachmentsActivity attachments = Robolectric.buildActivity(MultiAttachmentsActivity.class, preview).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		attachments.findViewById(R.id.send).performClick();
	}

	/** An image picked from the media gallery in the chat is uploaded and sent. */
	@Test
	public void pickedImageIsUploadedAndSent() throws Exception {
		String friend = signUpAndStart();
		sendPhoto(friend);
		ChatTestSupport.waitFor(() -> Integer.valueOf(1).equals(ChatTestSupport.queryInt(app, EventsColumns.eventsUri,
				"state", "number = ? AND type = 3 AND subtype = 2", friend)));
	}

	/** With the backend out of reach the upload fails: the image is not sent and its row shows the failure. */
	@Test
	public void failedUploadShowsTheImageAsNotSent() throws Exception {
		String friend = signUpAndStart();
		server.backend.stop();
		sendPhoto(friend);
		ListView list = (ListView) chat.get().findViewById(android.R.id.list);
		ChatTestSupport.waitFor(() -> {
			View row = list.getChildAt(list.getChildCount() - 1);
			View state = row == null ? null : row.findViewById(R.id.state);
			return state != null && ((ImageView) state).getDrawable() != null && shadowOf(((ImageView) state).getDrawable())
					.getCreatedFromResId() == R.drawable.ic_action_notification_sms_failed;
		});
		assertEquals(Integer.valueOf(0), ChatTestSupport.queryInt(app, EventsColumns.eventsUri,
				"state", "number = ? AND type = 3 AND subtype = 2 AND error = '-1'", friend));
	}
}
