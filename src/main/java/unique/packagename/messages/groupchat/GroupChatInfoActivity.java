/*
 * Shows the details of one group chat and turns the user's edits into group-chat notification
 * events. The thread comes from the launching intent, either as a parcel or looked up by number in
 * GroupChatRepository; without one the screen closes. While open, it hears about changes in two
 * ways. A content observer on this thread's notification URI is handled by GroupChatInfoObserver,
 * which reads and replaces groupChat and infoFragment. A SIP-info broadcast carries JSON that is
 * applied to groupChat on the UI thread. Most fragment callbacks build an event and call markDirty
 * on it; only a subject change is also saved to the repository here.
 */
package unique.packagename.messages.groupchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipUri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.BaseFrameActivity;
import unique.packagename.avatarpicker.PhotoChooserCallback;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.events.EventsContract.GroupChatNotification;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.groupchat.dialogs.ConfirmDialogListener;
import unique.packagename.messages.groupchat.dialogs.LeaveGroupDialog;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class GroupChatInfoActivity extends BaseFrameActivity implements PhotoChooserCallback, GroupChatInfoListener {
    /**
     * Request code for the contacts picker started by onAddMember; onActivityResult acts only on
     * this code.
     */
    private static final int REQ_CONTACTS = 1;
    /**
     * Current thread state. GroupChatInfoObserver reassigns it and SIP info updates it in place,
     * and the fragment is rebound after each of these.
     */
    GroupChatThreadData groupChat;
    GroupChatInfoFragment infoFragment;
    /**
     * new Handler() binds to the looper of the thread that builds the activity, so onChange is
     * delivered there and may touch the fragment's views.
     */
    private ContentObserver contentObserver = new GroupChatInfoObserver(this, new Handler());
    /**
     * Only JSON bodies that contain an "action" key are applied; other objects are ignored, and
     * bodies that fail to parse are only logged.
     */
    private BroadcastReceiver sipInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SipUri sipUri = SipUri.parse(intent.getStringExtra("EXTRA_URI"));
            String body = intent.getStringExtra("EXTRA_SIP_INFO_BODY");
            new StringBuilder("sipInfo callback uri=").append(sipUri).append(" body=").append(body);
            try {
                final JSONObject json = new JSONObject(body);
                if (json.has("action")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            groupChat.handleSipInfo(json);
                            infoFragment.bindThreadData(groupChat);
                        }
                    });
                }
            } catch (JSONException e) {
                Log.w("GroupChatInfoActivity", "Cannot parse json media state changes");
            }
        }
    };

    /**
     * Carries only the id, so onCreate has to load the thread from GroupChatRepository.
     */
    public static Intent createIntentWithId(Context context, String groupId) {
        Intent intent = new Intent(context, GroupChatInfoActivity.class);
        intent.putExtra("extra_gc_id", groupId);
        return intent;
    }

    /**
     * Sends the whole thread as a parcel and also its number, so onCreate can use the parcel
     * directly.
     */
    public static Intent createIntent(Context context, GroupChatThreadData groupChatData) {
        Intent intent = new Intent(context, GroupChatInfoActivity.class);
        intent.putExtra("extra_gc", groupChatData);
        intent.putExtra("extra_gc_id", groupChatData.number);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parcel wins; the id lookup is only a fallback for when the intent has no parcel.
        groupChat = getIntent().getParcelableExtra("extra_gc");
        if (groupChat == null) {
            String groupChatId = getIntent().getStringExtra("extra_gc_id");
            if (!TextUtils.isEmpty(groupChatId)) {
                groupChat = GroupChatRepository.getInstance().findThreadByNumber(this, groupChatId);
            }
        }
        if (groupChat == null) {
            // super.onCreate must run even on the failure path, because an Activity that skips it
            // throws before finish takes effect.
            super.onCreate(savedInstanceState);
            Toast.makeText(this, "Cannot open Group Chat", Toast.LENGTH_LONG).show();
            finish();
        } else {
            new StringBuilder("GroupChatDataData ").append(groupChat.toString());
            // The fragment is built before super.onCreate because createFragment returns this
            // field and must not hand back null.
            infoFragment = GroupChatInfoFragment.newInstance(groupChat);
            super.onCreate(savedInstanceState);
            Uri.Builder builder = GroupChatNotification.CONTENT_URI.buildUpon();
            builder.appendPath(groupChat.number);
            // Registered with notifyForDescendants false on CONTENT_URI/<number>, so it follows
            // this group's notification URI rather than every group's.
            getContentResolver().registerContentObserver(builder.build(), false, contentObserver);
            IntentFilter filter = new IntentFilter("betlic.fortis.yungo.SIP_INFO_MSG");
            // From API 33, the receiver is registered as not exported, so only broadcasts from
            // inside the app reach it; older releases have no such flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(sipInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(sipInfoReceiver, filter);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // infoFragment is non-null only when onCreate took the success branch, so it marks that
        // the observer and receiver were registered; unregisterReceiver on a receiver that was
        // never registered would throw.
        if (infoFragment != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
            unregisterReceiver(sipInfoReceiver);
        }
    }

    @Override
    public String getScreenTitle() {
        return groupChat.name;
    }

    @Override
    public Fragment createFragment() {
        return infoFragment;
    }

    @Override
    public void onSubjectChanged(String newSubject) {
        setActionBarTitle(newSubject);
        // The old subject is read from the repository before saveThread overwrites it, so the
        // event records both the old and the new value.
        String oldSubject = GroupChatRepository.getInstance().findThreadByNumber(this, groupChat.number).name;
        GroupChatNotificationEventData.createSubjectChange(groupChat.number, newSubject, oldSubject).markDirty(this);
        GroupChatRepository.getInstance().saveThread(this, groupChat.number, groupChat);
    }

    @Override
    public void onPhotoDeleted() {
        // The cached avatar is evicted only if a file was actually deleted. The fragment reloads
        // and the event is sent either way, with false here versus true in onPhotoChosen.
        File file = new File(getAvatarPath());
        if (file.exists()) {
            file.delete();
            AppImageLoader.getInstance().removeCachedAvatar(getAvatarPath());
        }
        infoFragment.loadAvatar();
        GroupChatNotificationEventData.createPhotoChange(groupChat.number, false).markDirty(this);
    }

    /**
     * One file per group; for example, group number 42 resolves to the hidden avatars directory
     * followed by 42.jpg.
     */
    private String getAvatarPath() {
        String avatarPath = StorageUtils.getHiddenPath("avatars/");
        return avatarPath + groupChat.number + ".jpg";
    }

    @Override
    public void onPhotoChosen(String path) {
        try {
            // The copy comes first so loadAvatar reads the new file after the cache eviction. If
            // the copy throws, the eviction, reload and event are all skipped and the error is
            // only logged.
            StorageUtils.copyFile(path, getAvatarPath());
            AppImageLoader.getInstance().removeCachedAvatar(getAvatarPath());
            infoFragment.loadAvatar();
            GroupChatNotificationEventData.createPhotoChange(groupChat.number, true).markDirty(this);
        } catch (IOException e) {
            Log.e("GroupChatInfoActivity", "", e);
        }
    }

    @Override
    public void onAddMember() {
        // The picker is limited to buddies; the chosen contacts become members in
        // onActivityResult.
        startActivityForResult(ContactsFragmentActivity.newIntent(this, ContactsFilter.BUDDY), REQ_CONTACTS);
    }

    @Override
    public void onKickMember(GroupChatMemberData member) {
        // The member's th_pa_data1 value and display name go into the event; the admin callbacks
        // below send the same pair.
        GroupChatNotificationEventData.createDelMember(groupChat.number, member.getData("th_pa_data1"), member.getDisplayName()).markDirty(this);
    }

    @Override
    public void onLeaveGroup() {
        // The leave event is created only after the user confirms; the dialog window is then
        // stretched to full width.
        LeaveGroupDialog.create(this, new ConfirmDialogListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                dialog.dismiss();
                GroupChatNotificationEventData.createLeaveGroup(groupChat.number).markDirty(GroupChatInfoActivity.this);
            }
        }).show().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onMakeAdmin(GroupChatMemberData member) {
        GroupChatNotificationEventData.createAddAdmins(groupChat.number, member.getData("th_pa_data1"), member.getDisplayName()).markDirty(this);
    }

    @Override
    public void onRemoveAdmin(GroupChatMemberData member) {
        GroupChatNotificationEventData.createDelAdmins(groupChat.number, member.getData("th_pa_data1"), member.getDisplayName()).markDirty(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks return here, so data is read only when the result is RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQ_CONTACTS:
                ArrayList<Contact> contacts = data.getParcelableArrayListExtra("key_multiple_contacts_picked");
                // Members are keyed by phone label, so two contacts whose first non-temporary
                // phone shares a label collapse into one entry and the later one wins. Contacts
                // with no such phone are skipped. For example, three picks, one without a phone,
                // give two members.
                Map<String, GroupChatMemberData> participants = new HashMap<String, GroupChatMemberData>(contacts.size());
                for (Contact contact : contacts) {
                    Phone phone = contact.getFirstNonTemporaryPhone();
                    if (phone != null) {
                        participants.put(phone.label, GroupChatMemberData.createWaiting(phone.label, contact.name, ""));
                    }
                }
                Collection<GroupChatMemberData> members = participants.values();
                // If every pick was skipped, an add-members event is still created with an empty
                // collection.
                GroupChatNotificationEventData.createAddMembers(groupChat.number, members).markDirty(this);
                break;
        }
    }
}
