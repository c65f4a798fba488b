/*
 * Leads the user through making a group chat: first a buddy contact picker, then a members screen
 * for the subject and avatar and the final confirmation. onContactsSelected builds the thread data
 * from the picked contacts and swaps in GroupMembersFragment. onSubjectChanged and the photo
 * callbacks then edit that thread, and onGroupCreated queues a new-group notification event.
 * onContactsSelected must run before either photo callback, because both use groupThread without a
 * null check. While the activity exists, a content observer built with this activity watches group
 * chat notifications, and the package-private fields and helpers are within its reach.
 */
package unique.packagename.messages.groupchat;

import android.app.ProgressDialog;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import unique.packagename.BaseFrameActivity;
import unique.packagename.VippieApplication;
import unique.packagename.avatarpicker.PhotoChooserCallback;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.contacts.view.ContactSelectCallback;
import unique.packagename.contacts.view.ContactsSelectFragment;
import unique.packagename.events.EventsContract.GroupChatNotification;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.GroupChatMessagesFragment;
import unique.packagename.messages.groupchat.widget.GroupChatWidgetListener;
import unique.packagename.messages.groupchat.widget.GroupMembersFragment;
import unique.packagename.util.NetworkHelper;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class GroupChatCreateActivity extends BaseFrameActivity implements PhotoChooserCallback,
        ContactSelectCallback, GroupChatInfoListener, GroupChatWidgetListener {

    /**
     * Null until onContactsSelected runs.
     */
    GroupChatThreadData groupThread;
    /**
     * Created in onCreate and shown only while a group is being created online.
     */
    ProgressDialog progressDialog;
    private GroupMembersFragment memberFragment;
    /**
     * Built by the field initializer before onCreate, registered in onCreate and unregistered in
     * onDestroy.
     */
    private ContentObserver contentObserver = new GroupChatCreateObserver(this, new Handler());

    void openGroupChat(String number) {
        startActivity(GroupChatActivity.createIntent(this, number));
    }

    /**
     * Does nothing if the dialog was never created or is not showing.
     */
    void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        // Passing true also reports changes to URIs below CONTENT_URI.
        getContentResolver().registerContentObserver(GroupChatNotification.CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so notification changes stop reaching this
        // activity once it is destroyed.
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public final Fragment createFragment() {
        // The first screen is the buddy picker, which allows several numbers to be chosen.
        return ContactsSelectFragment.newInstance(ContactsFilter.BUDDY, ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER);
    }

    // Own account is always added to the members of the new group
    private static HashMap<String, GroupChatMemberData> buildMemberMap(final ArrayList<Contact> list) {
        // Entries are keyed by number. A later duplicate overwrites an earlier one, including the
        // own-account entry put first. Contacts without a non-temporary phone are left out.
        HashMap<String, GroupChatMemberData> map = new HashMap<String, GroupChatMemberData>(list.size());
        // Example: picked contact A with non-temporary number 100, plus contact B with none, gives
        // two entries: the own number and 100.
        map.put(VippieApplication.getAccount().getNumber(), GroupChatMemberData.createWaiting(VippieApplication.getAccount().getNumber(), VippieApplication.getAccount().getDisplayName(), ""));
        for (Contact contact : list) {
            Phone firstNonTemporaryPhone = contact.getFirstNonTemporaryPhone();
            if (firstNonTemporaryPhone != null) {
                map.put(firstNonTemporaryPhone.number, GroupChatMemberData.createWaiting(firstNonTemporaryPhone.number, contact.name, ""));
            }
        }
        return map;
    }

    @Override
    public final void onContactsSelected(final ArrayList<Contact> arrayList) {
        // The thread number is the current time in milliseconds written as a decimal string.
        groupThread = GroupChatThreadData.createWithData(String.valueOf(new Date().getTime()), GroupChatMessagesFragment.getUsername(), buildMemberMap(arrayList));
        // The own account joins at once, while every other member is created as waiting.
        groupThread.setOwnStatus(GroupChatMemberData.Status.JOINED);
        final GroupMembersFragment groupMembersFragment = memberFragment = GroupMembersFragment.newInstance(groupThread);
        if (groupMembersFragment != null) {
            final FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Added to the back stack, so Back returns to the contact picker with its selection
            // screen.
            beginTransaction.addToBackStack(null);
            beginTransaction.replace(R.id.content_frame, groupMembersFragment, null);
            beginTransaction.commit();
        }
        // Retitles the screen for the members fragment just put in place.
        super.applyFragmentTitle(groupMembersFragment);
    }

    /**
     * The member-management callbacks do nothing while the group is still being made.
     */
    @Override
    public final void onAddMember() {
    }

    @Override
    public final void onLeaveGroup() {
    }

    @Override
    public final void onKickMember(final GroupChatMemberData groupChatMemberData) {
    }

    @Override
    public final void onMakeAdmin(final GroupChatMemberData groupChatMemberData) {
    }

    @Override
    public final void onRemoveAdmin(final GroupChatMemberData groupChatMemberData) {
    }

    @Override
    public final void onGroupCreated(final GroupChatThreadData groupChatThreadData) {
        // With an empty subject, only a message is posted and the user stays on the members
        // screen.
        if (StringUtils.isEmpty(groupChatThreadData.name)) {
            VippieApplication.postMessage(getString(R.string.gc_subject_empty));
        } else {
            // The event carries the thread number, the subject and all members, including the own
            // account.
            GroupChatNotificationEventData data = GroupChatNotificationEventData.createNewGroup(groupChatThreadData.number, groupChatThreadData.name, groupChatThreadData.membersMap.values());
            // Online, the dialog is shown and this method does not finish the activity. Offline,
            // the event is queued the same way and the activity closes at once.
            if (NetworkHelper.isConnected(this)) {
                progressDialog.setMessage(getText(R.string.gc_creating_msg));
                progressDialog.show();
                data.markDirty(this);
            } else {
                data.markDirty(this);
                finish();
            }
        }
    }

    @Override
    public final void onPhotoDeleted() {
        // The avatar path comes from groupThread. The cached image is dropped only when a file
        // existed, and the members view is refreshed in both cases.
        final File value = new File(groupThread.getAvatarPath());
        if (value.exists()) {
            value.delete();
            AppImageLoader.getInstance().removeCachedAvatar(groupThread.getAvatarPath());
        }
        if (memberFragment != null) {
            memberFragment.refresh();
        }
    }

    @Override
    public final void onPhotoChosen(final String s) {
        try {
            // The cached avatar is removed after the copy so the refresh loads the new image. If
            // the copy fails, the error is only logged and no refresh happens.
            StorageUtils.copyFile(s, groupThread.getAvatarPath());
            AppImageLoader.getInstance().removeCachedAvatar(groupThread.getAvatarPath());
            if (memberFragment != null) {
                memberFragment.refresh();
            }
        } catch (IOException e) {
            Log.e("GroupChatCreateAct", "", e);
        }
    }

    @Override
    public final void onSubjectChanged(final String name) {
        // A subject edit made before the thread exists is dropped.
        if (groupThread != null) {
            groupThread.name = name;
        }
    }
}
