/*
 * Drives the in-call screen for the active call and one other call. It turns call, speaker and
 * video events into widget visibility and state, and turns button presses into CallHost calls.
 * onAttach takes the activity as the CallHost, and onCreateView binds the widgets into small
 * view-holder objects, then adds any call passed to newInstance. updateCallViews rebinds the click
 * listeners to the current active call, posts the ongoing-call notification and refreshes both
 * call panels. onCallStateChanged does a narrower refresh for one call id, and toggleDialpad opens
 * and closes the DTMF dialpad.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.account.Account;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import java.util.Arrays;
import java.util.Iterator;

import org.webrtc.RendererCommon;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.dialer.widget.Dialpad;
import unique.packagename.dialer.widget.ScreenLock;
import unique.packagename.dialer.widget.ScreenLockListener;
import unique.packagename.notification.NotificationHelper;
import unique.packagename.util.KeyguardUtils;

public class CallFragment extends CallBarBaseFragment {

    private static final String TAG = CallFragment.class.getSimpleName();

    /**
     * Set in onAttach from the hosting activity and null before then; the button actions below go
     * through it.
     */
    CallHost host;

    /**
     * Bound in onCreateView; its visibility is the open state that isDialpadVisible reads.
     */
    Dialpad dialpad;
    /**
     * Widgets of the active call; its uri and timer are hidden while the dialpad is open.
     */
    CallInfoViews activeCallViews = new CallInfoViews(this);
    /**
     * Widgets of the single other call shown in the secondary panel.
     */
    private CallInfoViews secondCallViews = new CallInfoViews(this);
    private MainButtonViews mainButtonViews = new MainButtonViews(this);
    OperationViews operationViews = new OperationViews(this);
    private ChatButtonViews chatButtonViews = new ChatButtonViews(this);
    /**
     * Screen-lock panel used instead of the main buttons for a ringing call on a locked keyguard.
     */
    private ScreenLockViews screenLockViews = new ScreenLockViews(this);
    /**
     * Receives dialpad digits and presses, forwarding them to host.sendDtmf and
     * toggleDialpad(false).
     */
    private CallDialpadListener dialpadListener = new CallDialpadListener(this);

    /**
     * Stores a non-null call as the "call" parcelable argument, and onCreateView adds it once the
     * views exist. A null call leaves the fragment without arguments.
     */
    public static CallFragment newInstance(ISipCall call) {
        CallFragment fragment = new CallFragment();
        if (call != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("call", call);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement CallHost, or this cast throws ClassCastException.
        host = (CallHost) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.new_calling_active_call, group, false);
        activeCallViews.panel = view.findViewById(R.id.active_call_info_panel);
        activeCallViews.avatar = (ImageView) view.findViewById(R.id.active_call_avatar);
        activeCallViews.uri = (TextView) view.findViewById(R.id.active_call_uri);
        activeCallViews.time = (Chronometer) view.findViewById(R.id.active_call_time);
        // Starts blank until a call's timer is applied to it.
        activeCallViews.time.setText("");
        secondCallViews.panel = view.findViewById(R.id.second_call_info_panel);
        secondCallViews.avatar = (ImageView) view.findViewById(R.id.second_call_avatar);
        secondCallViews.uri = (TextView) view.findViewById(R.id.second_call_uri);
        secondCallViews.time = (Chronometer) view.findViewById(R.id.second_call_time);
        secondCallViews.switchButton = (ImageView) view.findViewById(R.id.second_switch_btn);
        secondCallViews.audioButton = (ImageView) view.findViewById(R.id.second_call_audio_btn);
        secondCallViews.videoButton = (ImageView) view.findViewById(R.id.second_call_video_btn);
        secondCallViews.endButton = (ImageView) view.findViewById(R.id.second_call_end_btn);
        operationViews.operationsPanel = view.findViewById(R.id.active_call_operations_panel);
        operationViews.operationsPanelTwo = view.findViewById(R.id.active_call_operations_panel_two);
        operationViews.speakerButton = (ImageView) view.findViewById(R.id.active_call_toggle_speaker);
        operationViews.micButton = (ImageView) view.findViewById(R.id.active_call_toggle_mic);
        operationViews.holdButton = (ImageView) view.findViewById(R.id.active_call_toggle_hold);
        // Hold and video stay disabled until onActiveCallChanged reports a call.
        operationViews.holdButton.setEnabled(false);
        operationViews.videoButton = (ImageView) view.findViewById(R.id.active_call_toggle_video);
        operationViews.videoButton.setEnabled(false);
        operationViews.fullScreenButton = (ImageView) view.findViewById(R.id.video_full_screen);
        // Full-screen and camera-switch stay hidden until onVideoStateChanged reports video.
        operationViews.fullScreenButton.setVisibility(View.GONE);
        operationViews.changeCameraButton = (ImageView) view.findViewById(R.id.video_change_camera);
        operationViews.changeCameraButton.setVisibility(View.GONE);
        chatButtonViews.chatButton = (ImageView) view.findViewById(R.id.active_call_chat);
        chatButtonViews.addCallButton = (ImageView) view.findViewById(R.id.calling_more_add_call);
        mainButtonViews.panel = view.findViewById(R.id.calling_main_buttons_panel);
        mainButtonViews.rejectCallContainer = view.findViewById(R.id.reject_call_container);
        mainButtonViews.acceptCallContainer = view.findViewById(R.id.accept_call_container);
        mainButtonViews.acceptVideoContainer  = view.findViewById(R.id.accept_video_container);
        mainButtonViews.acceptCallButton = view.findViewById(R.id.active_main_accept_call);
        mainButtonViews.acceptVideoButton = view.findViewById(R.id.active_main_accept_video);
        mainButtonViews.endCallButton = view.findViewById(R.id.active_main_call_end);
        mainButtonViews.spacer = view.findViewById(R.id.spacer_for_call_buttons);
        mainButtonViews.keypadButton = view.findViewById(R.id.keypad_button);
        screenLockViews.operationsPanel = view.findViewById(R.id.active_call_screenlock_incoming_call_operations_panel);
        screenLockViews.screenLock = (ScreenLock)view.findViewById(R.id.active_call_screenlock_incoming_call_operations);
        dialpad = (Dialpad) view.findViewById(R.id.calling_dialpad);
        // Digits only, with a close button. The listener sends DTMF and closes the pad through
        // toggleDialpad(false).
        dialpad.setListener(dialpadListener);
        dialpad.setOnlyDigits(true);
        dialpad.showCloseButton();

        // The call from newInstance is added only after every view field above is bound.
        if (getArguments() != null) {
            ISipCall call = getArguments().getParcelable("call");
            if (call != null) {
                addCall(call);
            }
        }

        return view;
    }

    /**
     * With no call the mic shows as muted; otherwise it mirrors host.isMuted().
     */
    final void updateMuteButton(ISipCall call) {
        boolean muted;
        if (call != null) {
            muted = host.isMuted();
        } else {
            muted = true;
        }
        operationViews.micButton.setSelected(muted);
    }

    /**
     * Chat is enabled only once the call is confirmed. Callers then disable it again for user 750
     * and the 950msg prefix.
     */
    private void updateChatButton(ISipCall call) {
        if (call.isConfirmed()) {
            chatButtonViews.chatButton.setEnabled(true);
        } else {
            chatButtonViews.chatButton.setEnabled(false);
        }
    }

    /**
     * A confirmed or outgoing call shows only the end button, with the reject container recentred.
     * An unanswered incoming call shows accept, plus accept-with-video only when video was
     * requested.
     */
    private void updateMainButtons(ISipCall call) {
        if (call.isConfirmed() || call.isOutgoing()) {
            mainButtonViews.acceptCallContainer.setVisibility(View.GONE);
            mainButtonViews.acceptVideoContainer.setVisibility(View.GONE);
            mainButtonViews.acceptCallButton.setVisibility(View.GONE);
            mainButtonViews.acceptVideoButton.setVisibility(View.GONE);
            mainButtonViews.endCallButton.setVisibility(View.VISIBLE);
            // The new params replace the container's old ones, so any earlier layout rules are
            // dropped and only centring applies.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mainButtonViews.rejectCallContainer.setLayoutParams(params);
        } else {
            mainButtonViews.endCallButton.setVisibility(View.VISIBLE);
            mainButtonViews.acceptCallButton.setVisibility(View.VISIBLE);
            mainButtonViews.acceptCallContainer.setVisibility(View.VISIBLE);
            mainButtonViews.acceptVideoContainer.setVisibility(View.VISIBLE);
            if (call.isVideoRequested()) {
                mainButtonViews.acceptVideoButton.setVisibility(View.VISIBLE);
            } else {
                mainButtonViews.acceptVideoButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A ringing incoming call (not outgoing, confirmed or disconnected) hides the in-call
     * operations. Any other call shows them along with the main button panel and keypad button.
     */
    private void updateOperationsPanel(ISipCall call) {
        if (!call.isOutgoing() && !call.isConfirmed() && !call.isDisconnected()) {
            operationViews.operationsPanel.setVisibility(View.GONE);
            operationViews.operationsPanelTwo.setVisibility(View.GONE);
            mainButtonViews.spacer.setVisibility(View.VISIBLE);
            // On a locked keyguard the swipe screen lock replaces the main buttons.
            if (KeyguardUtils.isKeyguardLocked(getActivity())) {
                // Switched in only when not already visible, so later state updates leave a shown
                // lock panel alone.
                if (screenLockViews.operationsPanel.getVisibility() != View.VISIBLE) {
                    operationViews.operationsPanel.setVisibility(View.GONE);
                    operationViews.operationsPanelTwo.setVisibility(View.GONE);
                    mainButtonViews.panel.setVisibility(View.GONE);
                    mainButtonViews.spacer.setVisibility(View.VISIBLE);
                    screenLockViews.operationsPanel.setVisibility(View.VISIBLE);
                    screenLockViews.screenLock.setVideoEnabled(call.isVideoRequested());
                }
            } else {
                // Unlocked: hide the lock panel and show the normal accept and end buttons.
                screenLockViews.operationsPanel.setVisibility(View.GONE);
                updateMainButtons(call);
            }
        } else {
            mainButtonViews.acceptVideoContainer.setVisibility(View.GONE);
            mainButtonViews.acceptCallContainer.setVisibility(View.GONE);
            mainButtonViews.acceptCallButton.setVisibility(View.GONE);
            mainButtonViews.acceptVideoButton.setVisibility(View.GONE);
            mainButtonViews.panel.setVisibility(View.VISIBLE);
            mainButtonViews.spacer.setVisibility(View.GONE);
            mainButtonViews.keypadButton.setVisibility(View.VISIBLE);
            screenLockViews.operationsPanel.setVisibility(View.GONE);
            operationViews.operationsPanel.setVisibility(View.VISIBLE);
            operationViews.operationsPanelTwo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the whole screen for the active call and does nothing when there is none.
     */
    @Override
    public final void updateCallViews() {
        new StringBuilder("onCallsMapChanged map:").append(Arrays.toString(calls.values().toArray()));
        final ISipCall call = getActiveCall();

        // Each listener below captures this call, so all of them are set again on every update to
        // follow a change of active call.
        if (call != null) {
            mainButtonViews.endCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    host.endCall(call.getCallId());
                }
            });

            mainButtonViews.acceptCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    host.answerCall(call.getCallId(), false);
                }
            });

            mainButtonViews.acceptVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    host.answerCall(call.getCallId(), true);
                }
            });

            // The lock screen offers the same end, answer and answer-with-video actions as the
            // main buttons.
            screenLockViews.screenLock.setScreenLockListener(new ScreenLockListener() {
                @Override
                public final void onEndCall() {
                    host.endCall(call.getCallId());
                }

                @Override
                public final void onAnswerWithVideo() {
                    host.answerCall(call.getCallId(), true);
                }

                @Override
                public final void onAnswer() {
                    host.answerCall(call.getCallId(), false);
                }
            });

            final boolean videoEnabled = call.isVideoRequested();
            screenLockViews.screenLock.setVideoEnabled(videoEnabled);

            // Speaker state is read from the host here and later pushed by onSpeakerChanged.
            operationViews.speakerButton.setSelected(host.isSpeakerOn());
            operationViews.speakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                   host.toggleSpeaker();
                }
            });

            operationViews.micButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                   // Flips the host's mute state, then reads it back to set the icon.
                   host.setMuted(!host.isMuted());
                   updateMuteButton(call);
                }
            });

            operationViews.holdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Mirrors host.isOnHold() into the button's selected state.
                    operationViews.holdButton.setSelected(host.isOnHold());
                }
            });

            operationViews.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The button's own selected state decides the toggle: an unselected button
                    // asks the host to turn video on. onVideoStateChanged later sets the selection
                    // from the actual video state.
                    boolean setActive = !operationViews.videoButton.isSelected();
                    host.setVideoOn(setActive);
                    operationViews.videoButton.setSelected(setActive);
                }
            });

            operationViews.changeCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                   host.switchCamera();
                }
            });

            operationViews.fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The host's current scaling type picks the icon: SCALE_ASPECT_FILL shows the
                    // return-from-full-screen icon, and any other type shows the full-screen icon.
                    RendererCommon.ScalingType type =  host.getScalingType();
                    if (RendererCommon.ScalingType.SCALE_ASPECT_FILL.equals(type)) {
                        operationViews.fullScreenButton.setImageResource(R.drawable.ic_action_return_from_full_screen);
                    } else {
                        operationViews.fullScreenButton.setImageResource(R.drawable.ic_action_full_screen);
                    }
                }
            });

            chatButtonViews.addCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // With two or more calls in the map the button merges them; with one it starts
                    // another call. updateAddCallButton shows the matching icon.
                    if (calls.size() > 1) {
                        host.mergeCalls();
                    } else {
                        host.addCall();
                    }
                }
            });

            chatButtonViews.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Reads the active call at click time rather than using the captured call.
                    host.showContact(getActiveCall().getUri(), getActiveCall().getContact());
                }
            });

            mainButtonViews.keypadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    toggleDialpad(true);
                }
            });

            NotificationHelper notificationHelper = new NotificationHelper();
            Context context = getActivity();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // An empty display name stays empty unless the user part starts with 950msg, which
            // gets the voicemail title. A non-empty name is passed through
            // VippieApplication.getContactName.
            String title = call.getUri().displayName;
            if (TextUtils.isEmpty(title)) {
                if (call.getUri().user.startsWith("950msg")) {
                    title = context.getString(R.string.voicemail_notification_title);
                }
            } else {
                title = VippieApplication.getContactName(title);
            }

            builder.setContentTitle(title);
            builder.setContentText(context.getString(R.string.call_in_progress_notification, context.getString(R.string.app_name)));
            builder.setSmallIcon(R.drawable.ic_call_in_progress);
            builder.setTicker(context.getText(R.string.ongoing_call_ticked));

            // The contact is looked up by the uri's user part. With no contact, or no loaded
            // avatar, the grey round placeholder becomes the large icon.
            Contact contact = ContactSourceHolder.contactSource.findContactByNumberOrCreate(call.getUri().user, false);

            Bitmap avatar = null;
            if (contact != null) {
                avatar = VippieApplication.getContacts().loadAvatar(contact, null);
            }

            if (avatar == null) {
                avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_grey_round);
            }

            builder.setLargeIcon(avatar);

            // Ongoing, so the user cannot swipe the notification away while the call lasts.
            builder.setOngoing(true);

            // Tapping the notification reopens the call activity with
            // calling.launch.from.notification set to true.
            Intent mainActivityIntent = new Intent(context, CallActivity.getActivityClass());
            mainActivityIntent.putExtra("calling.launch.from.notification", true);

            // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its
            // extras on each update.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Fixed id 14, so each update replaces the same notification instead of adding
            // another.
            notificationManager.notify(14, builder.build());

            setCallTitle(call, activeCallViews.uri, true);
            loadCallAvatar(call, activeCallViews.avatar);
            updateCallTimer(call, activeCallViews.time);

            // Every call other than the active one is bound to the single secondary panel. With
            // three or more calls each pass overwrites the previous one, so the last call iterated
            // stays shown.
            if (calls.size() > 1) {
                for (ISipCall otherCall : calls.values()) {
                    if (otherCall.getCallId() != call.getCallId()) {

                        new StringBuilder("second call:").append(otherCall.getCallId());

                        final ISipCall secondCall = otherCall;
                        secondCallViews.panel.setVisibility(View.VISIBLE);
                        setCallTitle(secondCall, secondCallViews.uri, false);
                        loadCallAvatar(secondCall, secondCallViews.avatar);

                        // The secondary buttons capture that call, answering it with audio or
                        // video or ending it.
                        secondCallViews.audioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                               host.answerCall(secondCall.getCallId(), false);
                            }
                        });

                        secondCallViews.videoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                               host.answerCall(secondCall.getCallId(), true);
                            }
                        });

                        secondCallViews.endButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                               host.endCall(secondCall.getCallId());
                            }
                        });

                        updateSecondCall(secondCall);
                        updateCallTimer(secondCall, secondCallViews.time);
                    }
                }
            } else {
                // A lone call hides the secondary panel.
                secondCallViews.panel.setVisibility(View.GONE);
            }

            // updateChatButton must run before the check below, which then disables chat for those
            // numbers whatever the call state.
            updateMuteButton(call);
            updateChatButton(call);

            SipUri uri = call.getUri();

            // Video and chat are unavailable for these numbers
            if (uri.user.equals("750") || uri.user.startsWith("950msg")) {
                operationViews.videoButton.setVisibility(View.INVISIBLE);
                chatButtonViews.chatButton.setEnabled(false);
            }

            // updateOperationsPanel runs last so its panel visibility, including the lock-screen
            // case, wins over the buttons set just above.
            updateMainButtons(call);
            updateAddCallButton(call, calls.size() > 1);
            updateOperationsPanel(call);

        }
    }

    /**
     * Stores the new state on the mapped call and refreshes only that call's widgets; ids not in
     * the map are ignored.
     */
    @Override
    public final void onCallStateChanged(int callId, int state) {
        new StringBuilder("onCallStateChanged id:").append(callId).append(" state:").append(state);

        ISipCall call = calls.get(callId);
        if (call != null) {
            call.setState(state);

            // Active call: the same button refresh as updateCallViews, without rebinding listeners
            // or reposting the notification. The secondary panel becomes clickable once the active
            // call is confirmed or disconnected.
            if (callId == activeCallId) {
                updateMainButtons(call);
                updateAddCallButton(call, calls.size() > 1);
                updateChatButton(call);
                if (call.getUri().user.equals("750") || call.getUri().user.startsWith("950msg")) {
                    chatButtonViews.chatButton.setEnabled(false);
                }
                updateOperationsPanel(call);
                updateCallTimer(call, activeCallViews.time);
                secondCallViews.panel.setClickable(
                        call.isDisconnected() || call.isConfirmed());
            } else {
                // Any other id is treated as the secondary-panel call, which is clickable only
                // once that call is confirmed.
                updateSecondCall(call);
                updateCallTimer(call, secondCallViews.time);
                secondCallViews.panel.setClickable(call.isConfirmed());
            }
        }
    }

    /**
     * The active call is never removed here; only other calls reach the base class removal.
     */
    @Override
    public final void removeCall(ISipCall call) {
        if (call.getCallId() != activeCallId) {
            super.removeCall(call);
        }
    }

    /**
     * Disabled until the active call is confirmed. After that, merge is true when the map holds
     * more than one call and shows the merge icon; otherwise the add-call icon shows.
     */
    private void updateAddCallButton(ISipCall call, boolean merge) {
        if (call.isConfirmed()) {
            if (merge) {
                chatButtonViews.addCallButton.setImageResource(R.drawable.ic_calling_merge_call_active);
                chatButtonViews.addCallButton.setEnabled(true);
            } else {
                chatButtonViews.addCallButton.setImageResource(R.drawable.button_calling_add_call);
                chatButtonViews.addCallButton.setEnabled(true);
            }
        } else {
            chatButtonViews.addCallButton.setEnabled(false);
        }
    }

    private void updateSecondCall(ISipCall call) {
        // An incoming second call still in its early state shows answer and end buttons, with the
        // video answer hidden and no panel tap. Otherwise the panel shows the switch icon and
        // responds to a tap.
        if (!call.isOutgoing() && call.isEarly()) {
            secondCallViews.audioButton.setVisibility(View.VISIBLE);
            secondCallViews.videoButton.setVisibility(View.GONE);
            secondCallViews.endButton.setVisibility(View.VISIBLE);
            secondCallViews.switchButton.setVisibility(View.GONE);
            secondCallViews.panel.setOnClickListener(null);
        } else {
            secondCallViews.audioButton.setVisibility(View.GONE);
            secondCallViews.videoButton.setVisibility(View.GONE);
            secondCallViews.endButton.setVisibility(View.GONE);
            secondCallViews.switchButton.setVisibility(View.VISIBLE);
            // Removing through the values iterator deletes those entries from the map itself.
            secondCallViews.panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Drop ended calls from the map before notifying the host
                    Iterator<ISipCall> iterator = calls.values().iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().isDisconnected()) {
                            iterator.remove();
                        }
                    }
                    host.onCallsRemoved();
                }
            });
        }
    }

    /**
     * True only for VISIBLE; INVISIBLE counts as hidden.
     */
    final boolean isDialpadVisible() {
        return dialpad.getVisibility() == View.VISIBLE;
    }

    // Shows or hides the in-call dialpad; the call uri and timer are hidden while it is shown
    final void toggleDialpad(boolean animate) {
        // Hiding turns off key vibration and sounds. Showing reloads both from the account
        // settings, so a changed setting applies the next time the pad opens.
        if (isDialpadVisible()) {
            if (isDialpadVisible()) {
                activeCallViews.uri.setVisibility(View.VISIBLE);
                activeCallViews.time.setVisibility(View.VISIBLE);
                dialpad.setVibration(false);
                dialpad.setSounds(false);
                if (animate) {
                    // dialpad_animation plays on close and dialpad_animation2 on open.
                    // CallDialpadListener.press passes false, while the keypad button passes true.
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.dialpad_animation);
                    dialpad.startAnimation(animation);
                }
                dialpad.setVisibility(View.GONE);
            }
        } else if (!isDialpadVisible()) {
            activeCallViews.uri.setVisibility(View.GONE);
            activeCallViews.time.setVisibility(View.GONE);
            dialpad.setVisibility(View.VISIBLE);
            if (animate) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.dialpad_animation2);
                dialpad.startAnimation(animation);
            }
            Account account = VippieApplication.getSettings();
            dialpad.setVibration(account.isDialpadVibrationEnabled());
            dialpad.setSounds(account.isDialpadSoundEnabled());
        }
    }

    /**
     * The base class handles the change first. A call enables hold and video. Without one, they
     * are disabled only when callId equals activeCallId as it stands after the base call.
     */
    @Override
    public final void onActiveCallChanged(boolean hasCall, int callId, boolean isSpeakerOn) {
        super.onActiveCallChanged(hasCall, callId, isSpeakerOn);
        if (hasCall) {
            operationViews.holdButton.setEnabled(true);
            operationViews.videoButton.setEnabled(true);
        } else if (callId == activeCallId) {
            operationViews.holdButton.setEnabled(false);
            operationViews.videoButton.setEnabled(false);
        }
    }

    /**
     * Parameters follow CallEventListener's isVideoOn and isVideoFullAvailable. With video on,
     * camera switch and full screen are shown. With video off, camera switch hides and full screen
     * stays only when large video is available.
     */
    @Override
    public final void onVideoStateChanged(boolean isVideoAvailable, boolean isLargeVideoAvailable) {
        if (isVideoAvailable) {
            operationViews.videoButton.setSelected(true);
            operationViews.changeCameraButton.setVisibility(View.VISIBLE);
            operationViews.fullScreenButton.setVisibility(View.VISIBLE);
        } else {
            operationViews.videoButton.setSelected(false);
            operationViews.changeCameraButton.setVisibility(View.GONE);
            if (isLargeVideoAvailable) {
                operationViews.fullScreenButton.setVisibility(View.VISIBLE);
            } else {
                operationViews.fullScreenButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the speaker icon in step with speaker changes, including those made through
     * toggleSpeaker.
     */
    @Override
    public final void onSpeakerChanged(boolean isSpeakerOn) {
        operationViews.speakerButton.setSelected(isSpeakerOn);
    }

}
