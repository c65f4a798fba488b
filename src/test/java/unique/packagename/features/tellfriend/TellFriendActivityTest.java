package unique.packagename.features.tellfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;

import com.jalvatra.sip.SipUri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import android.webkit.WebView;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class TellFriendActivityTest {

	@Rule
	public final BackendRule server = new BackendRule();

	/** Picks a contact's number through the contact picker the button opens. */
	private static void pick(TellFriendActivity tell, int button, String number) {
		tell.findViewById(button).performClick();
		Intent picker = shadowOf(tell).getNextStartedActivity();
		assertEquals(ContactsFragmentActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(tell).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("uri", new SipUri(number + "@sip.example")));
	}

	/** An invite by SMS opens the SMS app for the picked number with the invite text. */
	@Test
	public void smsInviteOpensSmsAppWithInviteText() throws Exception {
		server.signUp("GB", "44", "7700900600");
		TellFriendActivity tell = Robolectric.buildActivity(TellFriendActivity.class).setup().get();

		pick(tell, R.id.tell_sms, "447700900601");

		Intent sms = shadowOf(tell).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:447700900601", sms.getDataString());
		assertEquals(ShareHelper.buildInviteText(tell), sms.getStringExtra("sms_body"));
		assertTrue(sms.getStringExtra("sms_body").contains(tell.getString(R.string.app_name)));
	}

	/** The number of the friend who invited the user is sent to the server. */
	@Test
	public void whoInvitedMeIsSentToServer() throws Exception {
		String[] account = server.signUp("GB", "44", "7700900602");
		TellFriendActivity tell = Robolectric.buildActivity(TellFriendActivity.class).setup().get();

		pick(tell, R.id.tell_who_invites, "447700900603");

		SipTestSupport.waitFor(() -> server.backend.invitedBy(account[0]) != null);
		// The number is normalized for the account's country first.
		assertTrue(server.backend.invitedBy(account[0]), server.backend.invitedBy(account[0]).endsWith("447700900603"));
	}

	/** A Facebook wall post needs a sign-in the Facebook service refuses here: the user is told. */
	@Test
	public void facebookPostWithoutSignInReportsError() throws Exception {
		server.signUp("GB", "44", "7700900604");
		TellFriendActivity tell = Robolectric.buildActivity(TellFriendActivity.class).setup().get();

		tell.findViewById(R.id.tell_facebook).performClick();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: Facebook"));
	}

	/** An invite by Twitter, once confirmed, opens the tweet page with the invite text. */
	@Test
	public void twitterInviteOpensTweetPageWithInviteText() throws Exception {
		server.signUp("GB", "44", "7700900605");
		TellFriendActivity tell = Robolectric.buildActivity(TellFriendActivity.class).setup().get();

		tell.findViewById(R.id.tell_twitter).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent open = shadowOf(tell).getNextStartedActivity();
		assertEquals(Tweet.class.getName(), open.getComponent().getClassName());

		Tweet tweet = Robolectric.buildActivity(Tweet.class, open).setup().get();
		WebView page = (WebView) tweet.findViewById(R.id.web_view_screen);
		assertEquals("https://twitter.com/intent/tweet?text=" + ShareHelper.buildInviteText(tell),
				shadowOf(page).getLastLoadedUrl());
	}
}
