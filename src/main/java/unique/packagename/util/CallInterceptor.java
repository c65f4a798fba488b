/*
 * Holds a pending number until SIP registration succeeds, moving through two handler messages.
 * Message 7 runs only when a number is pending and the SIP manager is not registered. It adds the
 * SIP listener, and if registration completed in the meantime it posts message 8 directly. The
 * listener posts message 8 when the registration state changes with errorCode 200 and a different
 * reasonCode. On any other outcome the listener drops the number and removes itself. Message 8
 * always clears the number and removes the listener. isCallAction checks an intent action against
 * the fixed list of call actions.
 */
package unique.packagename.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalvatra.log.Logger;
import com.jalvatra.sip.SipCallListener;

import unique.packagename.VippieApplication;

public final class CallInterceptor {

	public static final String[] CALL_ACTIONS = new String[] { "android.intent.action.CALL_PRIVILEGED", "android.intent.action.CALL_DIAL",
			"android.intent.action.CALL", "android.intent.action.NEW_OUTGOING_CALL", "android.intent.action.DIAL" };

	public static final String[] SEND_ACTIONS = new String[] { "android.intent.action.SENDTO", "android.intent.action.SEND" };

	/**
	 * Cleared by message 8, by the listener's failure branches, and by an exception while handling
	 * message 7.
	 */
	public String pendingNumber;

	private Context context;

	public CallInterceptor(Context context) {
		this.context = context;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * that thread must already have one.
	 */
	public Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {

			switch (msg.what) {
			case 7:
				try {
					String requestNumber = pendingNumber;
					Logger.debug();

					if (requestNumber != null) {
						if (!VippieApplication.getSipManager().isRegistered()) {
							Logger.debug();
							VippieApplication.getSipManager().addListener(sipListener);
							// Checked a second time after the listener is added: if registration
							// finished in between, no state-change callback may follow, so message
							// 8 is posted here instead.
							if (VippieApplication.getSipManager().isRegistered()) {
								sendCheckMessage();
							}

						}
					}
				} catch (Exception e) {
					new StringBuilder("NativeActionInterceptHelper Error while handling call interception: ").append(e);
					Logger.warn();
					pendingNumber = null;
					VippieApplication.getSipManager().removeListener(sipListener);
				}
				break;
			case 8:
				try {
					String requestNumber = pendingNumber;
					Logger.debug();

					if (requestNumber != null) {
						VippieApplication.getSipManager().isRegistered();
					}
				} catch (Exception e) {
					Logger.exception("NativeActionInterceptHelper Error while handling call interception: " + e, e);
				}
				// Placed after the try block so the number and the listener are cleared even when
				// the check throws.
				pendingNumber = null;
				VippieApplication.getSipManager().removeListener(sipListener);
				break;
			}

		}
	};

	SipCallListener sipListener = new SipCallListener() {

		@Override
		public final void onRegistering() {
		}

		@Override
		public final void onRegistrationFailed() {
			Logger.debug();
			pendingNumber = null;
			VippieApplication.getSipManager().removeListener(sipListener);
		}

		@Override
		public final void onUnregistered() {
		}

		@Override
		public final void onRegistrationStateChanged(int errorCode, int reasonCode) {
			// Only errorCode 200 with a reasonCode other than 200 moves on to message 8. For
			// example, (200, 200) or (500, 0) clears the request instead.
			if (errorCode == 200 && reasonCode != 200) {
				sendCheckMessage();
			} else {
				Logger.debug();
				pendingNumber = null;
				VippieApplication.getSipManager().removeListener(sipListener);
			}
		}

		@Override
		public final void onRegistered() {
		}

		@Override
		public final void onStopped() {
		}
	};

	/**
	 * Posting through the handler makes the final step run on the handler's thread, even when a
	 * SIP callback triggers it.
	 */
	final void sendCheckMessage() {
		handler.sendEmptyMessage(8);
	}

	/**
	 * A null action returns false. Otherwise the action must exactly match one entry of
	 * CALL_ACTIONS (case-sensitive); SEND_ACTIONS is not checked.
	 */
	public static boolean isCallAction(String action) {
		if (action != null) {
			for (String callAction : CallInterceptor.CALL_ACTIONS) {
				if (callAction.equals(action)) {
					return true;
				}
			}
		}
		return false;
	}

}
