package unique.packagename.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvatra.pjsipwrapper.PjsipStack;
import com.jalvatra.sip.SipUri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import betlic.fortis.yungo.R;
import unique.packagename.SipTestSupport;
import unique.packagename.callslog.CallLogFragment;
import unique.packagename.callslog.CallsLogInfoActivity;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.events.CallsContract;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.tabs.TabsFragmentActivityTest;

/**
 * A national number typed on the dialpad of DialerFragmentActivity, formatted for the
 * account's country, and called (no user found, so the rate is fetched and the paid call placed)
 * opens CallActivity with that number; the call reaches
 * the SIP engine stand-in with the app's offer, the far end's answer connects it, mute and speaker
 * reach the device's audio, hold and resume reach the far end as re-INVITEs, a keypad digit goes
 * out as DTMF, and hanging up ends the SIP call and puts it in the call history. A call the
 * server refuses with 402 offers recharging, which opens the web account page. The call button on
 * an empty dialpad does nothing; an emergency number goes to the phone's own dialer, not to SIP.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadCallTest {

	@Rule
	public final BackendRule server = new BackendRule();

	private static final int[] DIGITS = {R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_2,
			R.id.dialpad_btn_3, R.id.dialpad_btn_4, R.id.dialpad_btn_5, R.id.dialpad_btn_6,
			R.id.dialpad_btn_7, R.id.dialpad_btn_8, R.id.dialpad_btn_9};

	/** The device's part of a call: audio permissions, and tones that play (for an hour). */
	static Application callReadyDevice() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		return app;
	}

	@Test
	public void typedNumberIsCalledAndLogged() throws Exception {
		Application app = callReadyDevice();
		SipTestSupport.startRegistered(app, server, "600100200");

		DialerFragmentActivity dialer = Robolectric.buildActivity(DialerFragmentActivity.class).setup().get();
		for (char c : "500600700".toCharArray()) {
			dialer.findViewById(DIGITS[c - '0']).performClick();
		}
		dialer.findViewById(R.id.dialpad_btn_dialer_action).performClick();
		final Intent[] started = new Intent[1];
		ChatTestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(CallActivity.class.getName(), started[0].getComponent().getClassName());

		CallActivity call = Robolectric.buildActivity(CallActivity.class, started[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("500 600 700", ((TextView) call.findViewById(R.id.active_call_uri)).getText().toString().trim());
		final int[] sipId = {-1};
		ChatTestSupport.waitFor(() -> (sipId[0] = PjsipStack.callTo("500600700")) >= 0);
		PjsipStack.remoteAnswer(sipId[0]);
		ChatTestSupport.waitFor(() -> call.connected);

		call.findViewById(R.id.active_call_toggle_mic).performClick();
		call.findViewById(R.id.active_call_toggle_speaker).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isMicrophoneMute());
		assertTrue(audio.isSpeakerphoneOn());

		call.findViewById(R.id.active_call_toggle_hold).performClick();
		ChatTestSupport.waitFor(() -> PjsipStack.isHeld(sipId[0]) && call.callClient.isCallOnHold(sipId[0]));
		call.findViewById(R.id.active_call_toggle_hold).performClick();
		ChatTestSupport.waitFor(() -> !PjsipStack.isHeld(sipId[0]) && !call.callClient.isCallOnHold(sipId[0]));

		call.findViewById(R.id.keypad_button).performClick();
		call.findViewById(R.id.calling_dialpad).findViewById(R.id.dialpad_btn_5).performClick();
		ChatTestSupport.waitFor(() -> "5".equals(call.peerManager.primaryConnection.sentDtmf()));

		call.findViewById(R.id.active_main_call_end).performClick();
		ChatTestSupport.waitFor(() -> PjsipStack.callTo("500600700") < 0);
		ChatTestSupport.waitFor(call::isFinishing);
		ChatTestSupport.waitFor(() -> ChatTestSupport.queryInt(app, CallsContract.CONTENT_URI, "direction",
				"number = ?", "500600700") != null);
		assertEquals(Integer.valueOf(0), ChatTestSupport.queryInt(app, CallsContract.CONTENT_URI, "direction",
				"number = ?", "500600700"));
	}

	@Test
	public void paymentRequiredOffersTheWebAccount() throws Exception {
		Application app = callReadyDevice();
		SipTestSupport.startRegistered(app, server, "600100200");
		DialerFragmentActivity dialer = Robolectric.buildActivity(DialerFragmentActivity.class).setup().get();
		CallActivity.startCallIfNotBlocked(dialer, new SipUri("48500600701").toFormattedUri(), null, false);
		final Intent[] started = new Intent[1];
		ChatTestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		CallActivity call = Robolectric.buildActivity(CallActivity.class, started[0]).setup().get();
		final int[] sipId = {-1};
		ChatTestSupport.waitFor(() -> (sipId[0] = PjsipStack.callTo("48500600701")) >= 0);
		// The far end refuses the call once it rings on the call screen.
		ChatTestSupport.waitFor(() -> call.callClient.getUriToCallIdMap().containsValue(sipId[0])
				&& call.callClient.getCallState(sipId[0]) == 3);
		PjsipStack.remoteReject(sipId[0], 402, "Payment Required");
		ChatTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ChatTestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(SimpleWebView.class.getName(), started[0].getComponent().getClassName());
		ChatTestSupport.waitFor(call::isFinishing);
	}

	/** A number called out, as a contact's paid row does, is a paid call: its details in Recents show call out and text with the rates. */
	@Test
	public void calledOutNumberIsAPaidCallWithRatesInItsDetails() throws Exception {
		Application app = callReadyDevice();
		String[] me = SipTestSupport.startRegistered(app, server, "600100200");
		AccountAuthenticator.createAccount(app, me[0], me[1], me[1]);
		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		CallActivity.startCallAllowingBlocked(tabs, new SipUri("+447700900123").toFormattedUri(), null);
		CallActivity call = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		final int[] sipId = {-1};
		ChatTestSupport.waitFor(() -> (sipId[0] = PjsipStack.callTo("447700900123")) >= 0);
		PjsipStack.remoteAnswer(sipId[0]);
		ChatTestSupport.waitFor(() -> call.connected);
		PjsipStack.remoteHangup(sipId[0], true);
		ChatTestSupport.waitFor(call::isFinishing);

		TabsFragmentActivityTest.openDrawerEntry(tabs, R.string.more_calls);
		shadowOf(Looper.getMainLooper()).idle();
		View all = ((CallLogFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.container))
				.getChildFragmentManager().getFragments().get(0).getView();
		ChatTestSupport.waitFor(() -> all.findViewById(R.id.callslog_row) != null);
		all.findViewById(R.id.callslog_row).performClick();
		CallsLogInfoActivity info = Robolectric.buildActivity(CallsLogInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(info.findViewById(R.id.row_call), "0.08")
				&& ChatTestSupport.shows(info.findViewById(R.id.row_chat), "0.05"));
	}

	@Test
	public void emptyPadCallsNothingAndEmergencyNumberGoesToThePhone() throws Exception {
		Application app = callReadyDevice();
		SipTestSupport.startRegistered(app, server, "600100201");
		DialerFragmentActivity dialer = Robolectric.buildActivity(DialerFragmentActivity.class).setup().get();
		dialer.findViewById(R.id.dialpad_btn_dialer_action).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		for (char c : "112".toCharArray()) {
			dialer.findViewById(DIGITS[c - '0']).performClick();
		}
		dialer.findViewById(R.id.dialpad_btn_dialer_action).performClick();
		final Intent[] started = new Intent[1];
		ChatTestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CALL, started[0].getAction());
		assertEquals("tel:112", started[0].getDataString());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(-1, PjsipStack.callTo("112"));
	}
}
