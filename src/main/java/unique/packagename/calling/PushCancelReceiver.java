/*
 * Ends the call on the activity's UI thread whenever any broadcast arrives. The intent's contents
 * do not affect what happens.
 */
package unique.packagename.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PushCancelReceiver extends BroadcastReceiver {
	final CallActivity activity;

	PushCancelReceiver(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, final Intent intent) {
		String logTag = CallActivity.TAG;
		new StringBuilder("onPushCallCaneled onReceive:").append(intent);
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				PushCancelReceiver.this.activity.endCall();
			}
		});
	}
}
