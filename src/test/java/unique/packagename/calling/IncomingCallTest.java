package unique.packagename.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unique.packagename.messages.ChatTestSupport.waitFor;

import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.pjsipwrapper.PjsipStack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.callslog.CallLogFragment;
import unique.packagename.callslog.CallsLogInfoActivity;
import unique.packagename.contacts.HostContacts;
import unique.packagename.contacts.sync.ContactsSyncTest;
import unique.packagename.http.BackendRule;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivityTest;
import unique.packagename.events.sync.EventsSyncService;
import unique.packagename.events.sync.HistorySyncTest;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.events.CallsContract;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.notification.NotificationService;

/**
 * A call from the far end reaches the registered app through the SIP engine stand-in and
 * PjsipEventHandler, which opens CallActivity ringing with answer and decline; answering takes the
 * caller's offer, sends the app's answer and connects the call, which the caller then ends; a
 * declined one ends at the engine. One the caller gives up on is logged as missed and notified, and the notification opens
 * Recents, whose missed page lists it under the caller's contact and opens its details. A
 * voicemail the server logs and tells of by MWI is synced into Recents, whose row calls the box.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	@Rule
	public final BackendRule server = new BackendRule();

	private CallActivity ring(Application app, String from) throws Exception {
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		SipTestSupport.startRegistered(app, server, "600100200");
		PjsipStack.incomingCall("sip:" + from + "@sip.test", false);
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(CallActivity.class.getName(), started[0].getComponent().getClassName());
		CallActivity call = Robolectric.buildActivity(CallActivity.class, started[0]).setup().get();
		waitFor(() -> call.findViewById(R.id.active_main_accept_call).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) call.findViewById(R.id.active_call_uri)).getText().toString().contains(from));
		return call;
	}

	@Test
	public void incomingCallRingsAndIsDeclined() throws Exception {
		Application app = DialpadCallTest.callReadyDevice();
		CallActivity call = ring(app, "1002");
		int sipId = PjsipStack.callTo("1002");

		call.findViewById(R.id.active_main_call_end).performClick();
		waitFor(() -> !PjsipStack.hasCall(sipId));
		waitFor(call::isFinishing);
		waitFor(() -> ChatTestSupport.queryInt(app, CallsContract.CONTENT_URI, "direction",
				"number = ?", "1002") != null);
	}

	@Test
	public void answeredCallConnectsUntilCallerHangsUp() throws Exception {
		Application app = DialpadCallTest.callReadyDevice();
		CallActivity call = ring(app, "1004");
		int sipId = PjsipStack.callTo("1004");

		call.findViewById(R.id.active_main_accept_call).performClick();
		waitFor(() -> call.connected && call.callClient.getCallState(sipId) == 5);
		PjsipStack.remoteHangup(sipId, true);
		waitFor(call::isFinishing);
		waitFor(() -> ChatTestSupport.queryInt(app, CallsContract.CONTENT_URI, "direction",
				"number = ?", "1004") != null);
		assertEquals(Integer.valueOf(1), ChatTestSupport.queryInt(app, CallsContract.CONTENT_URI,
				"direction", "number = ?", "1004"));
	}

	@Test
	public void callerHangingUpFirstIsMissed() throws Exception {
		Application app = DialpadCallTest.callReadyDevice();
		String carol = server.signUp("PL", "48", "600111333")[0];
		// The first history sync has run (EventsSyncAdapter writes this when it ends).
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		AccountManager.get(app).setUserData(AccountAuthenticator.getAccount(app),
				"betlic.fortis.yungo.EVENTS_SYNC_FINISHED", "true");
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		CallActivity call = ring(app, carol);

		PjsipStack.remoteHangup(PjsipStack.callTo(carol), false);
		waitFor(() -> ChatTestSupport.queryInt(app, CallsContract.CONTENT_URI, "direction",
				"number = ?", carol) != null);
		assertEquals(Integer.valueOf(2), ChatTestSupport.queryInt(app, CallsContract.CONTENT_URI,
				"direction", "number = ?", carol));
		// Carol is in the phone's contacts, and the contacts sync finds her an app user.
		HostContacts.install().addPhoneContact("Carol", "+48600111333");
		ContactsSyncTest.sync(app);
		String missed = app.getString(R.string.notification_missed_call);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification[] shown = new Notification[1];
		waitFor(() -> (shown[0] = shadowOf(notifications).getAllNotifications().stream()
				.filter(n -> missed.equals(String.valueOf(shadowOf(n).getContentTitle()))).findFirst().orElse(null)) != null);

		// The notification opens Recents, whose second page lists the missed calls.
		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class,
				shadowOf(shown[0].contentIntent).getSavedIntent()).setup().get();
		ViewPager pages = tabs.findViewById(R.id.viewpager);
		pages.setCurrentItem(1);
		View missedPage = ((CallLogFragment) tabs.getSupportFragmentManager()
				.findFragmentById(R.id.container)).getChildFragmentManager().getFragments().get(1).getView();
		waitFor(() -> showsText(missedPage, "Carol"));

		// The row opens the call's details: the caller's contact, the missed call and call back.
		missedPage.findViewById(R.id.callslog_row).performClick();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(CallsLogInfoActivity.class.getName(), details.getComponent().getClassName());
		CallsLogInfoActivity info = Robolectric.buildActivity(CallsLogInfoActivity.class, details).setup().get();
		waitFor(() -> showsText(info.findViewById(R.id.contact_callog_incoming), app.getString(R.string.calllog_view_missed)));
		info.findViewById(R.id.call_normal).performClick();
		assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void voicemailShowsInRecentsAndCallsTheBox() throws Exception {
		Application app = DialpadCallTest.callReadyDevice();
		AccountAuthenticator.createAccount(app, "48600100200", "secret", "secret");
		String me = SipTestSupport.startRegistered(app, server, "600100200")[0];
		String mid = server.backend.logVoicemail("48600111444", me, 65);
		PjsipStack.receiveMwi(1, 0);
		Intent[] sync = new Intent[1];
		waitFor(() -> (sync[0] = shadowOf(app).getNextStartedService()) != null
				&& EventsSyncService.class.getName().equals(sync[0].getComponent().getClassName()));
		HistorySyncTest.runSync(sync[0]);

		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		TabsFragmentActivityTest.openDrawerEntry(tabs, R.string.more_calls);
		waitFor(() -> tabs.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CallLogFragment);
		ListView all = ((CallLogFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.container))
				.getChildFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
		waitFor(() -> showsText(all, app.getString(R.string.voicemail_notification_title) + " (00:01:05)"));
		all.performItemClick(all.getChildAt(0), 0, 0);
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
				&& CallActivity.class.getName().equals(started[0].getComponent().getClassName()));
		Robolectric.buildActivity(CallActivity.class, started[0]).setup();
		waitFor(() -> PjsipStack.callTo("950msg" + mid) >= 0);
	}

	private static boolean showsText(View view, String text) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().contains(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
