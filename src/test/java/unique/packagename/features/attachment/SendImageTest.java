package unique.packagename.features.attachment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvatra.sip.SipUri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
import unique.packagename.features.gallery.MediaPickerActivity;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.MessagesFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class SendImageTest {
	@Rule
	public final BackendRule server = new BackendRule();
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();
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

	/** Picks a photo through the chat's gallery button and sends it from the preview screen. */
	private void sendPhoto(String friend) throws Exception {
		File photo = folder.newFile("beach.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		chat = Robolectric.buildActivity(MessagesFragmentActivity.class,
				MessagesFragmentActivity.createIntent(app, new SipUri(friend), null)).setup();
		chat.get().findViewById(R.id.send_from_gallery).performClick();
		Intent pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaPickerActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<Uri> picked = new ArrayList<>();
		picked.add(Uri.fromFile(photo));
		shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("multi_uris", picked));
		shadowOf(Looper.getMainLooper()).idle();

		Intent preview = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
		MultiAttachmentsActivity attachments = Robolectric.buildActivity(MultiAttachmentsActivity.class, preview).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		attachments.findViewById(R.id.send).performClick();
	}

	/** J17: an image picked from the media gallery in the chat is uploaded and sent. */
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
