/*
 * Runs the call screen for a group chat voice call, with a call area above the group's message
 * list. Two static builders make launch intents, one from a plain group address and one from an
 * incoming call URI. onCreate resolves the group thread from the address, refreshes its members in
 * the background, then adds the messages fragment. Later call events swap the incoming and bar
 * fragments and offer a rejoin item after hangup. SIP info messages update the header with the
 * speaker or the member names, and all of these callbacks share the groupChat field.
 */
package unique.packagename.calling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.ThreadCallback;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.http.HttpActionTask;
import unique.packagename.http.IHttpAction;
import unique.packagename.messages.GroupChatMessagesFragment;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.messages.groupchat.GroupChatInfoActivity;
import unique.packagename.messages.groupchat.GroupChatRepository;
import unique.packagename.messages.groupchat.actions.ConferenceInvite;
import unique.packagename.util.StringUtils;
import unique.packagename.widget.GroupChatActionBarView;

public class CallGroupChatActivity extends CallActivity {
    private static final String TAG = CallGroupChatActivity.class.getSimpleName();
    /**
     * Assigned in onCreateOptionsMenu and hidden there; onCallHangup shows it and selecting it
     * hides it again.
     */
    MenuItem conferenceMenuItem;

    /**
     * Assigned in onCreate from the repository or built from the address, and replaced when the
     * member fetch returns; it stays null only when the intent carried no address.
     */
    GroupChatThreadData groupChat;
    GroupChatActionBarView actionBarView;

    /**
     * Makes sure the conference invite request goes out at most once per activity instance.
     */
    private boolean conferenceInviteSent = false;

    /**
     * Builds the intent for an outgoing group call: EXTRA_URI keeps the plain address, video is
     * off, the speaker is on and the call type is 1. REORDER_TO_FRONT brings a running instance
     * forward instead of stacking a new one.
     */
    public static Intent createCallIntentForAddress(Context context, String address, boolean invite) {
        Intent intent = new Intent(context, CallGroupChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("EXTRA_URI", new SipUri(address));
        // the call URI is the group address with the "88881" prefix
        intent.putExtra("EXTRA_CALL_URI", new SipUri("88881" + address));
        intent.putExtra("EXTRA_CALL_VIDEO", false);
        intent.putExtra("EXTRA_CALL_SPEAKER", true);
        intent.putExtra("EXTRA_CONFERENCE_INVITE", invite);
        intent.putExtra("EXTRA_CALL_TYPE", 1);

        return intent;
    }

    /**
     * Builds the intent for an existing call with call type 0. EXTRA_URI is set only when the user
     * part has the prefix, so for any other URI onCreate finds no address and finishes.
     */
    public static Intent createCallIntent(Context context, SipUri callUri) {
        Intent intent = new Intent(context, CallGroupChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (callUri.user.startsWith("88881")) {
            // substring(5) drops the five-character prefix, so user "8888142" gives group address
            // "42".
            intent.putExtra("EXTRA_URI", new SipUri(callUri.user.substring(5)));
        }
        intent.putExtra("EXTRA_CALL_URI", callUri);
        intent.putExtra("EXTRA_CALL_VIDEO", false);
        intent.putExtra("EXTRA_CALL_SPEAKER", true);
        intent.putExtra("EXTRA_CALL_TYPE", 0);

        return intent;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_conference_call;
    }

    @Override
    protected final boolean isCallRestorable() {
        return false;
    }

    @Override
    protected final void showCallFragment(ISipCall call) {
        // The incoming conference fragment is used only for a ringing incoming call.
        // Otherwise the compact call bar is shown.
        if (!call.isOutgoing() && call.isEarly()) {
            callFragment = IncomingConfCallFragment.newInstance(call);
        } else {
            callFragment = CallBarFragment.newInstance(call);
        }
    }

    @Override
    protected final void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        actionBarView = (GroupChatActionBarView) findViewById(R.id.toolbar_header_view);
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the header opens the group info screen.
                if (groupChat != null) {
                    startActivity(GroupChatInfoActivity.createIntent(CallGroupChatActivity.this, groupChat));
                }
            }
        });
        // groupChat is dereferenced here without a check; onCreate assigns it before calling
        // super.onCreate.
        actionBarView.bindThread(groupChat.number, groupChat);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no address the screen can't find its group. super.onCreate must still run before
        // finish, because Android requires it in every onCreate.
        SipUri groupUri = getIntent().getParcelableExtra("EXTRA_URI");

        if (groupUri == null) {
            super.onCreate(savedInstanceState);
            Toast.makeText(this, "Cannot open GroupChat without address", Toast.LENGTH_LONG).show();
            finish();
        } else {
            final String id = groupUri.user;
            // Looks up a stored thread by the address's user part and, failing that, creates a
            // thread holding only that id.
            groupChat = GroupChatRepository.getInstance().findThreadByNumber(this, id);

            if (groupChat == null) {
                groupChat = GroupChatThreadData.createWithId(id);
            }

            // When the fetch returns, groupChat is replaced and the header rebound. If the user's
            // own status is WAITING, the pending invitation notification is marked synced instead
            // of saving; otherwise the thread is saved under id.
            groupChat.fetchMembers(this, false, new ThreadCallback() {
                @Override
                public void onThreadAdded(GroupChatThreadData threadData) {
                    groupChat = threadData;

                    actionBarView.bindThread(groupChat.number, groupChat);

                    GroupChatMemberData.Status ownStatus = groupChat.getOwnStatus();

                    if (GroupChatMemberData.Status.WAITING.equals(ownStatus)) {
                        GroupChatNotificationEventData.parseReplay(groupChat.number).markSynced(CallGroupChatActivity.this);
                    } else {
                        GroupChatRepository.getInstance().saveThread(CallGroupChatActivity.this, id, groupChat);
                    }
                }

                // Left empty, so a removed thread leaves the screen unchanged.
                @Override
                public void onThreadRemoved(GroupChatThreadData nullThread) {

                }

                // Left empty, so error codes are ignored.
                @Override
                public void onCode(int code) {

                }
            });

            // Runs only after groupChat is set, so hooks such as setupToolbar, which dereference
            // it, find it assigned if the base class calls them here.
            super.onCreate(savedInstanceState);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The message fragment reads its chat type, and then the group's address, from its
            // arguments.
            GroupChatMessagesFragment messages = GroupChatMessagesFragment.newInstance(MsgThreadsFilter.MESSAGES_FREE.ordinal());
            // putAll merges every intent extra, including EXTRA_URI, into the arguments that
            // newInstance created. An extra with the same key overwrites the stored value.
            messages.getArguments().putAll(getIntent().getExtras());
            ft.add(R.id.page_fragment_container, messages, "calling.extraContentFragment");

            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The rejoin item starts hidden because a call is in progress when the menu is first
        // built.
        getMenuInflater().inflate(R.menu.gc_call, menu);

        conferenceMenuItem = menu.findItem(R.id.gc_action_call_conference);
        conferenceMenuItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.gc_action_call_conference:
                // Undoes onCallHangup: it reconnects, hides the rejoin item and shows the call
                // container again.
                reconnectCall();
                conferenceMenuItem.setVisible(false);
                findViewById(R.id.call_fragment_container).setVisibility(View.VISIBLE);
                break;

            case R.id.gc_action_messages_settings:
                startActivity(GroupChatInfoActivity.createIntent(this, groupChat));
                break;

            default:
                // Items not handled here go to the base class, which decides the return value.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public final void onCallHangup() {
        // Posted to the UI thread because it changes views and menu state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                conferenceMenuItem.setVisible(true);
                findViewById(R.id.call_fragment_container).setVisibility(View.GONE);

                // With the call gone, the header lists the members instead of a speaker.
                actionBarView.showMemberNames(groupChat);
            }
        });
    }

    @Override
    protected final void updateScreenState() {

    }

    @Override
    public final String getScreenTitle() {
        // Falls back to the default title when there is no thread or its name is empty; a group
        // named "Team" gets the title "Team".
        return (groupChat == null || StringUtils.isEmpty(groupChat.name)) ? getString(R.string.gc_activity_title) : groupChat.name;
    }

    public final void onCallDisconnected(int state, final SipUri uri, SipUri caller) {
        // For a conference URI, the call is transferred using the state and caller.
        if (uri.isConference) {
            transferCall(Integer.valueOf(state), caller);
        } else {
            List<GroupChatMemberData> list = new ArrayList<>(1);
            list.add(GroupChatMemberData.createWaiting(uri.user, uri.user, ""));
        }

        // Call removal is posted to peerManager under the "CALL_DISCONNECT" key instead of running
        // here.
        peerManager.postTask("CALL_DISCONNECT", new Runnable() {
            @Override
            public void run() {
                onCallsRemoved();
            }
        });
    }

    @Override
    public final void onMessageReceived(final JSONObject message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // handleSipInfo updates groupChat from the message, including the speakingLogin
                // and speakingName read just below.
                groupChat.handleSipInfo(message);

                // An empty speakingLogin means no one is speaking, so member names are shown;
                // otherwise the header shows the speaker.
                if (TextUtils.isEmpty(groupChat.speakingLogin)) {
                    actionBarView.showMemberNames(groupChat);
                } else {
                    actionBarView.showSpeaker(groupChat, groupChat.speakingLogin, groupChat.speakingName);
                }
            }
        });
    }

    @Override
    public final void onVideoEnabledChanged(boolean enabled) {
        super.onVideoEnabledChanged(enabled);

        // Sent only when the launch intent asked for an invite. createCallIntentForAddress sets
        // that flag; createCallIntent leaves it unset, so it reads as false.
        if (!conferenceInviteSent && getIntent().getBooleanExtra("EXTRA_CONFERENCE_INVITE", false)) {
            new HttpActionTask(this).execute(new IHttpAction[]{new ConferenceInvite(groupChat)});
            conferenceInviteSent = true;
        }
    }

    @Override
    public final void onCallMediaChanged(final ISipCall call, int type, int direction, boolean enabled) {
        super.onCallMediaChanged(call, type, direction, enabled);

        // Once an incoming call is confirmed, the call switches to the bar fragment. The switch is
        // skipped if the bar is already shown.
        if (!call.isOutgoing() && call.isConfirmed()) {
            // Skips the swap when the bar is already shown, so repeated media changes don't
            // rebuild it.
            if (!(callFragment instanceof CallBarFragment)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callFragment = CallBarFragment.newInstance(call);

                        replaceCallFragment(callFragment);
                    }
                });
            }
        }
    }

    /**
     * Replaces the call container's content under the "calling.mainFragment" tag; a null argument
     * does nothing.
     */
    protected final void replaceCallFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.call_fragment_container, callFragment, "calling.mainFragment");
            ft.commit();
        }
    }
}
