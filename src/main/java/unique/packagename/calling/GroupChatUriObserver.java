/*
 * Watches for content changes during a call. When a changed URI's gc_from parameter equals the
 * user part of any active call URI, it stores a GroupChatLauncher for the URI's last path segment
 * on the activity and then ends the call on the UI thread.
 */
package unique.packagename.calling;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.jalvatra.sip.SipUri;

import java.util.Iterator;

final class GroupChatUriObserver extends ContentObserver {
	final CallActivity activity;

	public GroupChatUriObserver(CallActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange, final Uri uri) {
		// Without a call client there are no calls to match, so the change is ignored.
		if (this.activity.callClient != null) {
			String extractedNumber = uri.getQueryParameter("gc_from");
			String logTag = CallActivity.TAG;
			boolean isMyGroupChat = false;
			Iterator<SipUri> it = this.activity.callClient.getActiveCallUris().iterator();
			while (it.hasNext()) {
				// A URI lacking gc_from yields null, which equals no user, so nothing happens.
				if (it.next().user.equals(extractedNumber)) {
					isMyGroupChat = true;
					break;
				}
			}
			if (isMyGroupChat) {
				String matchLogTag = CallActivity.TAG;
				this.activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						activity.backgroundTask = new GroupChatLauncher(activity, uri.getLastPathSegment());
						activity.endCall();
					}
				});
			}
		}
	}
}
