package unique.packagename.messages.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import betlic.fortis.yungo.R;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.HostContacts;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.sync.ContactsSyncTest;
import unique.packagename.events.GroupChatContract;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.service.EventsService;
import unique.packagename.http.BackendRule;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.groupchat.actions.GetGroup;
import unique.packagename.tabs.TabsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	@Rule
	public final BackendRule server = new BackendRule();
	private final Application app = RuntimeEnvironment.getApplication();
	private final String[] friends = new String[3];
	private TabsFragmentActivity home;

	/** Types a subject into the subject dialog the subject field opens, and confirms it. */
	private static void enterSubject(android.app.Activity activity, String subject) {
		activity.findViewById(R.id.gc_subject_edit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.gc_subject_edit)).setText(subject);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Ann, Bob and Cid are app users in my contacts; the new group screen, opened from the Messages
	 * button's "Start group chat", creates "Hiking" with Ann and Bob ticked in its picker. Returns
	 * the intent that opens the group's chat.
	 */
	private Intent createGroup() throws Exception {
		String[] names = {"Ann", "Bob", "Cid"};
		HostContacts contacts = HostContacts.install();
		for (int i = 0; i < 3; i++) {
			friends[i] = server.signUp("DE", "49", "1510000001" + i)[0];
			contacts.addPhoneContact(names[i], "+491510000001" + i);
		}
		String me = server.signUp("PL", "48", "600100211")[0];
		AccountAuthenticator.createAccount(app, me, "secret", "secret");
		Robolectric.buildService(EventsService.class).create().startCommand(0, 1);
		ContactsSyncTest.sync(app);

		home = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		ChatTestSupport.messagesTab(home, 2);
		home.findViewById(R.id.messages_new_fab).performClick();
		home.findViewById(R.id.messages_new_gc).performClick();
		Intent start = shadowOf(home).getNextStartedActivity();
		assertEquals(GroupChatCreateActivity.class.getName(), start.getComponent().getClassName());
		GroupChatCreateActivity create = Robolectric.buildActivity(GroupChatCreateActivity.class, start).setup().get();
		ListView picker = (ListView) create.findViewById(R.id.list);
		ChatTestSupport.waitFor(() -> picker.getChildCount() == 3);
		for (int i = 0; i < 2; i++) {
			picker.performItemClick(picker.getChildAt(i), i, picker.getItemIdAtPosition(i));
		}
		shadowOf(create).clickMenuItem(R.id.action_create_group_chat);
		shadowOf(Looper.getMainLooper()).idle();
		enterSubject(create, "Hiking");
		shadowOf(create).clickMenuItem(R.id.gc_action_create);
		ChatTestSupport.waitFor(() -> create.isFinishing());
		return shadowOf(create).getNextStartedActivity();
	}

	/**
	 * A group with two app users ticked in its contact picker is created through /gch.ashx,
	 * found again under Messages → Group chats with its last message, renamed and left.
	 */
	@Test
	public void groupIsCreatedRenamedAndLeft() throws Exception {
		Intent opened = createGroup();
		assertEquals(GroupChatActivity.class.getName(), opened.getComponent().getClassName());
		String groupId = opened.getStringExtra("EXTRA_GROUP_ID");
		GroupChatThreadData created = serverGroup(groupId);
		assertEquals("Hiking", created.name);
		assertEquals(3, created.membersMap.size());
		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, opened).setup().get();
		((EditText) chat.findViewById(R.id.edt_message_content)).setText("Meet at the station");
		chat.findViewById(R.id.btn_message_send).performClick();
		ListView groups = ChatTestSupport.messagesTab(home, 2);
		ChatTestSupport.waitFor(() -> ChatTestSupport.lists(groups, "Hiking") && ChatTestSupport.lists(groups, "Meet at the station"));
		groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
		assertEquals(groupId, shadowOf(home).getNextStartedActivity().getStringExtra("EXTRA_GROUP_ID"));

		GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
				GroupChatInfoActivity.createIntentWithId(app, groupId)).setup().get();
		enterSubject(info, "Hiking in May");
		ChatTestSupport.waitFor(() -> "Hiking in May".equals(serverGroup(groupId).name));

		info.findViewById(R.id.gc_leave_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ChatTestSupport.waitFor(() -> new HttpActionTask(app).executeSync(new GetGroup(groupId)).getCode() == 403);
		ChatTestSupport.waitFor(() -> GroupChatRepository.getInstance().findThreadByNumber(app, groupId).getOwnStatus()
				== GroupChatMemberData.Status.LEFT);
	}

	/** The creator, an admin, adds Cid from the contact picker, makes Ann an admin and removes Bob; the server's group agrees. */
	@Test
	public void creatorAddsMakesAdminAndRemovesMembers() throws Exception {
		String groupId = createGroup().getStringExtra("EXTRA_GROUP_ID");
		GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
				GroupChatInfoActivity.createIntentWithId(app, groupId)).setup().get();
		RecyclerView members = info.infoFragment.membersRecyclerView;
		ChatTestSupport.waitFor(() -> memberRow(members, "Ann") != null && memberRow(members, "Bob") != null);
		assertTrue(info.infoFragment.addMemberButton.isShown());
		info.infoFragment.addMemberButton.performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		ContactsFragmentActivity picker = Robolectric.buildActivity(ContactsFragmentActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.list);
		ChatTestSupport.waitFor(() -> list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		shadowOf(picker).clickMenuItem(R.id.action_create_group_chat);
		shadowOf(info).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		chooseMemberOption(members, "Ann", R.string.gc_make_admin);
		chooseMemberOption(members, "Bob", R.string.gc_kick);
		ChatTestSupport.waitFor(() -> {
			GroupChatThreadData group = serverGroup(groupId);
			return group.membersMap.containsKey(friends[2]) && !group.membersMap.containsKey(friends[1])
					&& group.getMember(friends[0]).isAudioEnabled();
		});
	}

	/** A new picture chosen on the group's info screen reaches the server and its change is synced once. */
	@Test
	public void newGroupPictureReachesTheServer() throws Exception {
		String groupId = createGroup().getStringExtra("EXTRA_GROUP_ID");
		GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
				GroupChatInfoActivity.createIntentWithId(app, groupId)).setup().get();
		info.findViewById(R.id.avatar_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File cropped = new File(app.getFilesDir(), "cropped.jpg");
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The crop screen's answer to the chooser.
		info.getSupportFragmentManager().findFragmentByTag("photoChange")
				.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
		ChatTestSupport.waitFor(() -> serverGroup(groupId).hasAvatar() && Integer.valueOf(0).equals(ChatTestSupport.queryInt(app,
				GroupChatContract.groupChatUri, "dirty", "number=? AND subtype=45", groupId)));
	}

	/** A file already on the server, sent on to a group this phone keeps no thread of, fails as not found. */
	@Test
	public void fileForUnknownGroupFailsAsNotFound() {
		assertEquals(404, EventFactories.getHandler(4).downloadAttachment(app, "file-1", "no-such-group"));
	}

	/** The member list's row for the named member, made and bound as the list does (null if none). */
	private static View memberRow(RecyclerView members, String name) {
		RecyclerView.Adapter adapter = members.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder row = adapter.createViewHolder(members, 0);
			adapter.bindViewHolder(row, i);
			if (name.equals(((TextView) row.itemView.findViewById(R.id.gc_member_name)).getText().toString())) {
				return row.itemView;
			}
		}
		return null;
	}

	/** Taps the member's row and the option in the dialog it opens. */
	private static void chooseMemberOption(RecyclerView members, String name, int option) {
		memberRow(members, name).performClick();
		ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			if (options.getAdapter().getItem(i).equals(option)) {
				options.performItemClick(null, i, 0);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The group as the backend has it, fetched with the app's own request. */
	private GroupChatThreadData serverGroup(String groupId) {
		HttpActionResponse response = new HttpActionTask(app).executeSync(new GetGroup(groupId));
		assertEquals(HttpActionResponse.Status.OK, response.getStatus());
		return (GroupChatThreadData) response.getData();
	}
}
