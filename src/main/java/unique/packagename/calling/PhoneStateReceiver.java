package unique.packagename.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class PhoneStateReceiver extends BroadcastReceiver {
	final CallActivity activity;
	/**
	 * Last telephony call state seen. It starts at 0, which is CALL_STATE_IDLE, so a first OFFHOOK
	 * counts as a transition.
	 */
	int lastCallState = 0;

	PhoneStateReceiver(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String logTag = CallActivity.TAG;
		new StringBuilder("OnIncomingNativeCallReceiver:").append(intent);
		int callState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
		String stateLogTag = CallActivity.TAG;
		new StringBuilder("OnIncomingNativeCallReceiver current state:").append(this.lastCallState).append(" new state:").append(callState);
		// Only transitions act, so repeated broadcasts in the same state do nothing. Entering
		// OFFHOOK marks the GSM call active and mutes the mic; leaving it unmutes the mic and
		// clears the GSM flag, which restores the call's audio.
		if (callState == TelephonyManager.CALL_STATE_OFFHOOK && this.lastCallState != TelephonyManager.CALL_STATE_OFFHOOK) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					PhoneStateReceiver.this.activity.setGsmCallActive(true);
					PhoneStateReceiver.this.activity.setMuted(true);
				}
			});
		}
		if (callState != TelephonyManager.CALL_STATE_OFFHOOK && this.lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					PhoneStateReceiver.this.activity.setGsmCallActive(false);
					PhoneStateReceiver.this.activity.setMuted(false);
				}
			});
		}
		// Updated after both checks so that each check compares against the previous state.
		this.lastCallState = callState;
	}
}
