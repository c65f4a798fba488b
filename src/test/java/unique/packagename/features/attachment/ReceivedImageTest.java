package unique.packagename.features.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.jalvatra.pjsipwrapper.PjsipStack;
import com.jalvatra.sip.SipUri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.attachement.AttachmentUploader;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.HostContacts;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.sync.ContactsSyncTest;
import unique.packagename.events.EventsColumns;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.service.EventsService;
import unique.packagename.features.gallery.GalleryActivity;
import unique.packagename.features.profile.MyProfileActivityTest;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.MessagesFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ReceivedImageTest {
	@Rule
	public final BackendRule server = new BackendRule();
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MessagesFragmentActivity> chatScreen;
	private String[] account;
	private String me;

	/** Leaves the chat, which else stays subscribed to attachment progress in later tests. */
	@After
	public void closeChat() throws Exception {
		if (chatScreen != null) {
			chatScreen.pause().stop().destroy();
		}
	}

	private File jpeg(String name, int width, int height) throws Exception {
		File file = folder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Signs a friend up, then the account, and starts the engine; returns the friend's login. */
	private String signUpWithFriend(String number, String friendNumber) throws Exception {
		String friend = server.signUp("DE", "49", friendNumber)[0];
		account = SipTestSupport.startRegistered(app, server, number);
		me = account[0];
		AccountAuthenticator.createAccount(app, me, account[1], account[1]);
		Robolectric.buildService(EventsService.class).create().startCommand(0, 1);
		return friend;
	}

	/** The friend's picture is announced over SIP, and its thumbnail comes down from the backend. */
	private void receivePicture(String from) throws Exception {
		String id = AttachmentUploader.upload(jpeg("photo.jpg", 64, 48).getPath(), me, "image/jpeg",
				jpeg("thumb.jpg", 16, 12).getPath(), null).fileName;

		PjsipStack.receiveMessage("<sip:" + from + "@sip.test>", "~[ID:r9]~[ATT RID:'" + id + "' type:'0' ext:'jpg' or:'0']");
		ChatTestSupport.waitFor(() -> Integer.valueOf(0).equals(ChatTestSupport.queryInt(app, EventsColumns.eventsUri,
				"dirty", "number = ? AND subtype = 2 AND data1 = ?", from, id)));
	}

	/**
	 * An image announced over SIP gets its thumbnail from the backend, and a tap opens it
	 * in the viewer, whose "set as profile picture" makes it the profile picture, uploaded.
	 */
	@Test
	public void receivedImageDownloadsAndOpensInTheViewer() throws Exception {
		String friend = signUpWithFriend("600100231", "15100000031");
		receivePicture(friend);

		chatScreen = Robolectric.buildActivity(MessagesFragmentActivity.class,
				MessagesFragmentActivity.createIntent(app, new SipUri(friend), null)).setup();
		MessagesFragmentActivity chat = chatScreen.get();
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		ChatTestSupport.waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getCount() > 0);
		int last = list.getAdapter().getCount() - 1;
		ChatTestSupport.waitFor(() -> list.getChildAt(list.getChildCount() - 1) != null);
		// The chat reports the picture read first; the viewer fetches only a picture with nothing pending.
		ChatTestSupport.waitFor(() -> Integer.valueOf(0).equals(ChatTestSupport.queryInt(app, EventsColumns.eventsUri,
				"dirty", "number = ? AND subtype = 2 AND new = 0", friend)));
		list.performItemClick(list.getChildAt(list.getChildCount() - 1), last, list.getItemIdAtPosition(last));
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		assertEquals(AttachmentViewerActivity.class.getName(), viewer.getComponent().getClassName());
		AttachmentViewerActivity viewerScreen = Robolectric.buildActivity(AttachmentViewerActivity.class, viewer).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The thumbnail the backend keeps came down with the message and is what the viewer shows.
		assertTrue(new File(received(friend).getDataOneThumbPath()).length() > 0);

		// The viewer fetches the picture itself; the profile crops it and uploads it as the avatar.
		ChatTestSupport.waitFor(() -> new File(received(friend).getDataOnePath()).length() > 0);
		// The viewer's own copy of the event, reloaded after the download, names the same file.
		ChatTestSupport.waitFor(() -> received(friend).getDataOnePath().equals(new ImageAttachmentEventData(
				((AttachmentPagerAdapter) viewerScreen.viewPager.getAdapter()).getEventData(viewerScreen.viewPager.getCurrentItem())).getDataOnePath()));
		shadowOf(viewerScreen).clickMenuItem(R.id.viewer_menu_set_as_avatar);
		MyProfileActivityTest.cropAndCheckUploaded(MyProfileActivityTest.openProfile(shadowOf(viewerScreen).getNextStartedActivity()),
				server, account);
	}

	/** On Wi-Fi, as the auto-download settings are by default, a received picture comes down whole by itself. */
	@Test
	public void receivedImageDownloadsByItselfOnWifi() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String friend = signUpWithFriend("600100233", "15100000033");
		receivePicture(friend);
		ChatTestSupport.waitFor(() -> new File(received(friend).getDataOnePath()).length() > 0);
	}

	/**
	 * The friend is in the phone's contacts; the chat's header opens the contact page, whose
	 * "Media, links and docs" shows the received picture as a tile in the chat's gallery.
	 */
	@Test
	public void receivedImageShowsInTheChatsGallery() throws Exception {
		signUpWithFriend("600100232", "15100000032");
		HostContacts.install().addPhoneContact("Bob", "+4915100000032");
		ContactsSyncTest.sync(app);
		// A chat with a contact, as its page's chat button opens it, is addressed to the number.
		String friend = "+4915100000032";
		receivePicture(friend);

		chatScreen = Robolectric.buildActivity(MessagesFragmentActivity.class,
				MessagesFragmentActivity.createIntent(app, new SipUri(friend), null)).setup();
		chatScreen.get().findViewById(R.id.toolbar_header_view).performClick();
		ContactInfoActivity page = Robolectric.buildActivity(ContactInfoActivity.class,
				shadowOf(chatScreen.get()).getNextStartedActivity()).setup().get();
		ChatTestSupport.waitFor(() -> page.findViewById(R.id.contact_info_options_media_links_docs_button) != null);
		page.findViewById(R.id.contact_info_options_media_links_docs_button).performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		GridView tiles = (GridView) gallery.findViewById(R.id.gridview);
		ChatTestSupport.waitFor(() -> tiles.getChildCount() == 1 && tiles.getChildAt(0).getWidth() > 0);
	}

	/** The received image as stored. */
	private ImageAttachmentEventData received(String friend) {
		Cursor cursor = app.getContentResolver().query(EventsColumns.eventsUri, EventsColumns.eventsProjection,
				"number = ? AND subtype = 2", new String[] {friend}, null);
		try {
			cursor.moveToFirst();
			return new ImageAttachmentEventData(cursor);
		} finally {
			cursor.close();
		}
	}
}
