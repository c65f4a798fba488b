package unique.packagename.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the unread message count that NotificationService broadcasts and shows it as the
 * fragment's badge.
 */
final class MessageThreadsNotificationReceiver extends BroadcastReceiver {
	private final ThreadsFragment fragment;

	MessageThreadsNotificationReceiver(ThreadsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.setBadgeCount(intent.getIntExtra("count", 0));
	}
}
