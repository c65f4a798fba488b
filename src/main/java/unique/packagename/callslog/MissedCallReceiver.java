/*
 * Sets the owning CallsLogFragment's badge to the broadcast's "count" extra, or to 0 when the
 * extra is missing, on the UI thread.
 */
package unique.packagename.callslog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MissedCallReceiver extends BroadcastReceiver {
	final CallsLogFragment owner;

	MissedCallReceiver(CallsLogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, final Intent intent) {
		// The receiver is registered only while the owner is resumed, so the owner has an activity
		// to post to.
		owner.getActivity().runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				owner.setBadgeCount(intent.getIntExtra("count", 0));
			}
		});
	}

}
