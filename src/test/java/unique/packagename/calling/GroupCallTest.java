package unique.packagename.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unique.packagename.messages.ChatTestSupport.waitFor;

import android.app.Application;
import android.content.Intent;

import com.jalvatra.pjsipwrapper.PjsipStack;
import com.jalvatra.sip.SipUri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.http.BackendRule;

/**
 * In a call, a second person is added (the picker's answer), the two calls are merged into
 * a group chat made at the backend (gch.ashx addGroup), and once the calls end the group call
 * screen is opened for the new group's conference number.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCallTest {

	@Rule
	public final BackendRule server = new BackendRule();

	private static Intent nextStarted(Application app) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	private static int answered(String number) throws Exception {
		final int[] sipId = {-1};
		waitFor(() -> (sipId[0] = PjsipStack.callTo(number)) >= 0);
		PjsipStack.remoteAnswer(sipId[0]);
		return sipId[0];
	}

	@Test
	public void twoCallsMergeIntoGroupCall() throws Exception {
		Application app = DialpadCallTest.callReadyDevice();
		String[] me = SipTestSupport.startRegistered(app, server, "600100200");
		String first = server.signUp("PL", "48", "600100201")[0];
		String second = server.signUp("PL", "48", "600100202")[0];
		AccountAuthenticator.createAccount(app, me[0], me[1], me[1]);

		DialerFragmentActivity dialer = Robolectric.buildActivity(DialerFragmentActivity.class).setup().get();
		CallActivity.startCallIfNotBlocked(dialer, new SipUri(first).toFormattedUri(), null, false);
		CallActivity call = Robolectric.buildActivity(CallActivity.class, nextStarted(app)).setup().get();
		int firstId = answered(first);
		waitFor(() -> call.connected);

		call.findViewById(R.id.calling_more_add_call).performClick();
		waitFor(() -> call.getSupportFragmentManager().findFragmentByTag("calling.extraContentFragment") != null);
		call.onUriPicked(new SipUri(second), null);
		int secondId = answered(second);
		waitFor(() -> call.callClient.getUriToCallIdMap().containsValue(secondId)
				&& call.callClient.getCallState(secondId) == 5);

		call.findViewById(R.id.calling_more_add_call).performClick();
		waitFor(() -> call.backgroundTask != null);
		PjsipStack.remoteHangup(firstId, true);
		PjsipStack.remoteHangup(secondId, true);
		Intent group = nextStarted(app);
		assertEquals(CallGroupChatActivity.class.getName(), group.getComponent().getClassName());
		SipUri chat = group.getParcelableExtra("EXTRA_URI");
		assertTrue(chat.user.matches("\\d+"));
		assertEquals("88881" + chat.user, ((SipUri) group.getParcelableExtra("EXTRA_CALL_URI")).user);
		// The group call screen shows with the group's chat (closed again: the call screen class is static).
		Robolectric.buildActivity(CallGroupChatActivity.class, group).setup().pause().stop().destroy();
	}
}
