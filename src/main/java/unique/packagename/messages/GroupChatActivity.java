package unique.packagename.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.BaseFrameActivity;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.messages.groupchat.GcUri;
import unique.packagename.messages.groupchat.GroupChatInfoActivity;
import unique.packagename.messages.groupchat.GroupChatRepository;
import unique.packagename.widget.GroupChatActionBarView;

/**
 * The group chat screen: hosts GroupChatMessagesFragment for one group (its thread number), shows
 * the group in the toolbar and follows the group notifications (subject, photo, members).
 */
public final class GroupChatActivity extends BaseFrameActivity {
	private static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

	GroupChatActionBarView actionBarView;
	String groupId;
	GroupChatThreadData threadData;
	private GroupChatMessagesFragment threadFragment;
	private GroupChatNotificationObserver notificationObserver;

	/**
	 * The fragment reads the group's address from "EXTRA_URI", like the one-to-one chat.
	 */
	public static Intent createIntent(Context context, String number) {
		Intent intent = new Intent(context, GroupChatActivity.class);
		intent.putExtra("EXTRA_URI", new GcUri(number));
		intent.putExtra(EXTRA_GROUP_ID, number);
		return intent;
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.groupchat_frame);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		actionBarView = (GroupChatActionBarView) findViewById(R.id.toolbar_header_view);
		actionBarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(GroupChatInfoActivity.createIntentWithId(GroupChatActivity.this, groupId));
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
		refreshAvatar();
		super.onCreate(savedInstanceState);
		actionBarView.bindThread(groupId, threadData);

		notificationObserver = new GroupChatNotificationObserver(this, new Handler());
		Uri groupUri = Uri.withAppendedPath(EventsContract.GroupChatNotification.CONTENT_URI, groupId);
		getContentResolver().registerContentObserver(groupUri, true, notificationObserver);

		new AvatarLoadTask(this).execute(groupId);
	}

	@Override
	public void onDestroy() {
		if (notificationObserver != null) {
			getContentResolver().unregisterContentObserver(notificationObserver);
		}
		super.onDestroy();
	}

	@Override
	public Fragment createFragment() {
		threadFragment = GroupChatMessagesFragment.newInstance(4);
		// The fragment reads the group's address from its arguments once they are set.
		threadFragment.getArguments().putAll(getIntent().getExtras());
		return threadFragment;
	}

	final GroupChatMessagesFragment getThreadFragment() {
		return threadFragment;
	}

	/**
	 * Reads the group's thread again, so a changed photo or subject is shown from the stored row.
	 */
	final void refreshAvatar() {
		threadData = GroupChatRepository.getInstance().findThreadByNumber(this, groupId);
	}
}
