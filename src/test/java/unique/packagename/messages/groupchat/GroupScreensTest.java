package unique.packagename.messages.groupchat;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import betlic.fortis.yungo.R;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.dialog.GroupChatBadgeFragmentActivity;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.http.BackendRule;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.forward.ForwardMessagesActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {
	@Rule
	public final BackendRule server = new BackendRule();
	private final Application app = RuntimeEnvironment.getApplication();
	private GroupChatActivity chat;

	/** The group "Choir" (made by the account, a member with no name) with Ann, as a sync leaves it, open in its chat screen. */
	@Before
	public void openGroup() throws Exception {
		String[] me = server.signUp("PL", "48", "600100200");
		AccountAuthenticator.createAccount(app, me[0], me[1], me[1]);
		HashMap<String, GroupChatMemberData> members = new HashMap<>();
		members.put(me[0], GroupChatMemberData.createWaiting(me[0], "", ""));
		members.put("user1", GroupChatMemberData.createWaiting("user1", "Ann", ""));
		GroupChatThreadData group = GroupChatThreadData.createWithData("780", me[0], members);
		group.name = "Choir";
		GroupChatRepository.getInstance().saveThread(app, "780", group);
		chat = Robolectric.buildActivity(GroupChatActivity.class, GroupChatActivity.createIntent(app, "780")).setup().get();
	}

	private static boolean shownWithSize(View view) {
		return view.isShown() && view.getHeight() > 0;
	}

	/**
	 * The group chat's header names the members and opens the group's info screen, which
	 * shows the subject, the members (the own one as "You") and the chat's options.
	 */
	@Test
	public void headerOpensInfoWithSubjectMembersAndOptions() throws Exception {
		assertTrue(ChatTestSupport.shows(chat.findViewById(R.id.toolbar_header_view), "Ann, You"));
		chat.findViewById(R.id.toolbar_header_view).performClick();
		GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();

		ChatTestSupport.waitFor(() -> shownWithSize(info.findViewById(R.id.gc_subject_edit))
				&& ChatTestSupport.shows(info.findViewById(R.id.gc_subject_edit), "Choir")
				&& shownWithSize(info.findViewById(R.id.gc_drawer_list))
				&& ChatTestSupport.shows(info.findViewById(R.id.gc_drawer_list), "Ann")
				&& ChatTestSupport.shows(info.findViewById(R.id.gc_drawer_list), "You"));
		assertTrue(shownWithSize(info.findViewById(R.id.contact_info_options_mute_switch)));
		assertTrue(shownWithSize(info.findViewById(R.id.gc_leave_btn)));
	}

	/** A group thread's avatar in a thread list (the forward picker's recent conversations) opens the group's badge with its name, and no title bar. */
	@Test
	public void threadAvatarOpensTheGroupsBadge() throws Exception {
		((EditText) chat.findViewById(R.id.edt_message_content)).setText("Practice at six");
		chat.findViewById(R.id.btn_message_send).performClick();
		ListView messages = (ListView) chat.findViewById(android.R.id.list);
		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(messages, "Practice at six"));
		ChatTestSupport.tapAction(chat, messages.getAdapter().getCount() - 1, 256);
		ForwardMessagesActivity forward = Robolectric.buildActivity(ForwardMessagesActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView recent = (ListView) forward.findViewById(android.R.id.list);
		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(recent, "Choir"));
		recent.getChildAt(0).findViewById(R.id.avatar_image).performClick();
		GroupChatBadgeFragmentActivity badge = Robolectric.buildActivity(GroupChatBadgeFragmentActivity.class,
				shadowOf(forward).getNextStartedActivity()).setup().get();

		ChatTestSupport.waitFor(() -> ChatTestSupport.shows(badge.findViewById(R.id.details_dialog_name), "Choir"));
		assertTrue(shownWithSize(badge.findViewById(R.id.details_dialog_actions)));
		assertNull(badge.getSupportActionBar());
	}
}
