/*
 * A deferred action that opens the call group chat activity for a stored chat id.
 * GroupChatUriObserver stores it as the activity's background task just before ending the call.
 */
package unique.packagename.calling;

import android.content.Intent;

final class GroupChatLauncher implements GroupChatStarter {
	final CallActivity activity;
	private String chatId;

	public GroupChatLauncher(CallActivity activity, String chatId) {
		this.activity = activity;
		this.chatId = chatId;
	}

	@Override
	public final void launch() {
		Intent intent = CallGroupChatActivity.createCallIntentForAddress(this.activity, this.chatId, false);
		this.activity.startActivity(intent);
	}
}
