package unique.packagename.messages.groupchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import betlic.fortis.yungo.R;
import unique.packagename.contacts.HostContacts;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.contacts.sync.ContactsSyncTest;
import unique.packagename.events.service.EventsService;
import unique.packagename.http.BackendRule;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;
import unique.packagename.messages.ChatTestSupport;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData$Status;
import unique.packagename.messages.groupchat.actions.GetGroup;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	@Rule
	public final BackendRule server = new BackendRule();
	private final Application app = RuntimeEnvironment.getApplication();

	/** Types a subject into the subject dialog the subject field opens, and confirms it. */
	private static void enterSubject(android.app.Activity activity, String subject) {
		activity.findViewById(R.id.gc_subject_edit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.gc_subject_edit)).setText(subject);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J19: a group with the two app users ticked in its contact picker is created through /gch.ashx, renamed and left. */
	@Test
	public void groupIsCreatedRenamedAndLeft() throws Exception {
		server.signUp("DE", "49", "15100000011");
		server.signUp("DE", "49", "15100000012");
		String me = server.signUp("PL", "48", "600100211")[0];
		AccountAuthenticator.createAccount(app, me, "secret", "secret");
		Robolectric.buildService(EventsService.class).create().startCommand(0, 1);

		HostContacts contacts = HostContacts.install();
		contacts.addPhoneContact("Ann", "+4915100000011");
		contacts.addPhoneContact("Bob", "+4915100000012");
		ContactsSyncTest.sync(app);

		// Both app users are ticked in the picker the screen opens on.
		GroupChatCreateActivity create = Robolectric.buildActivity(GroupChatCreateActivity.class).setup().get();
		ListView picker = (ListView) create.findViewById(R.id.list);
		ChatTestSupport.waitFor(() -> picker.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			picker.performItemClick(picker.getChildAt(i), i, picker.getItemIdAtPosition(i));
		}
		shadowOf(create).clickMenuItem(R.id.action_create_group_chat);
		shadowOf(Looper.getMainLooper()).idle();
		enterSubject(create, "Hiking");
		shadowOf(create).clickMenuItem(R.id.gc_action_create);

		ChatTestSupport.waitFor(() -> create.isFinishing());
		Intent opened = shadowOf(create).getNextStartedActivity();
		assertEquals(GroupChatActivity.class.getName(), opened.getComponent().getClassName());
		String groupId = opened.getStringExtra("EXTRA_GROUP_ID");
		GroupChatThreadData created = serverGroup(groupId);
		assertEquals("Hiking", created.name);
		assertEquals(3, created.membersMap.size());
		// The group's chat screen opens on it.
		Robolectric.buildActivity(GroupChatActivity.class, opened).setup();

		GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
				GroupChatInfoActivity.createIntentWithId(app, groupId)).setup().get();
		enterSubject(info, "Hiking in May");
		ChatTestSupport.waitFor(() -> "Hiking in May".equals(serverGroup(groupId).name));

		info.findViewById(R.id.gc_leave_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ChatTestSupport.waitFor(() -> new HttpActionTask(app).executeSync(new GetGroup(groupId)).getCode() == 403);
		ChatTestSupport.waitFor(() -> GroupChatRepository.getInstance().findThreadByNumber(app, groupId).getOwnStatus()
				== GroupChatMemberData$Status.LEFT);
	}

	/** The group as the backend has it, fetched with the app's own request. */
	private GroupChatThreadData serverGroup(String groupId) {
		HttpActionResponse response = new HttpActionTask(app).executeSync(new GetGroup(groupId));
		assertEquals(HttpActionResponse.Status.OK, response.getStatus());
		return (GroupChatThreadData) response.getData();
	}
}
