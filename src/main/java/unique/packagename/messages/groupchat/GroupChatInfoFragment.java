/*
 * Shows and edits a group chat's details: subject, avatar, creation line, member list, and the
 * add-member and leave actions. onCreateView reads the thread from the arguments, wires the views
 * to the small click-listener classes, then calls bindThreadData, which derives the user's role
 * from the member map and fills the views. The member list reports back through
 * MemberListenerAdapter, and user actions are forwarded to the hosting activity, which onAttach
 * requires to implement GroupChatInfoListener. After an add-contact result, a ContactsSyncReceiver
 * is registered so the thread is rebound once contacts are synced.
 */
package unique.packagename.messages.groupchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import java.text.ParseException;
import java.util.Date;

import unique.packagename.BaseFrameActivity;
import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.contacts.add.ActivityResultHandler;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.groupchat.widget.GroupChatMemberListener;
import unique.packagename.messages.groupchat.widget.GroupChatMembersAdapter;
import unique.packagename.util.DateFormatUtil;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.BaseActionBarView;
import unique.packagename.widget.EventCountFragment;

public class GroupChatInfoFragment extends VippieFragment implements AppBarLayout.OnOffsetChangedListener {
  /**
   * Argument key under which newInstance stores the parcelable thread and onCreateView reads it
   * back.
   */
  private static final String EXTRA_GC_DATA = "gcdata";
  public GroupChatMembersAdapter membersAdapter;
  public RecyclerView membersRecyclerView;
  public Button addMemberButton;
  public Button leaveButton;
  private TextView subjectEdit;
  private BaseActionBarView toolbarHeaderView;
  private TextView notParticipantText;
  private ImageView avatarImage;
  private RelativeLayout membersLayout;
  private TextView participantsText;
  private String creatorName;
  /**
   * Current thread, first taken from the arguments and then replaced on each bindThreadData call;
   * the listener classes and the options adapter read it from here.
   */
  public GroupChatThreadData threadData;
  /**
   * Hosting activity as cast in onAttach; the click listeners check it for null before forwarding.
   */
  GroupChatInfoListener listener;
  /**
   * Flipped by onOffsetChanged each time it changes the header view's visibility, so the view is
   * touched only when the scroll crosses the 0.9 threshold.
   */
  private boolean headerShown = false;
  /**
   * Created once per fragment instance, and only when hosted by GroupChatInfoActivity, to show the
   * event count for this thread.
   */
  private EventCountFragment policyFragment;
  /**
   * 1 marks the user as admin and 0 as not; it stays -1 until applyRole first runs, so isAdmin is
   * false before binding.
   */
  private int role = -1;
  /**
   * Set by MemberOptionsClickListener for the add-to-contacts option; onActivityResult does
   * nothing while it is null.
   */
  ActivityResultHandler contactsAddHelper;
  /**
   * Non-null only between registration in onActivityResult and unregistration by the receiver
   * itself or by onDestroy.
   */
  BroadcastReceiver contactsSyncReceiver;

  /**
   * Passing the thread through the arguments lets the framework restore it when it recreates the
   * fragment.
   */
  public static GroupChatInfoFragment newInstance(GroupChatThreadData gcData) {

    GroupChatInfoFragment fragment = new GroupChatInfoFragment();

    Bundle args = new Bundle();
    args.putParcelable(EXTRA_GC_DATA, gcData);

    fragment.setArguments(args);

    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    if (getArguments() != null) {
      threadData = getArguments().getParcelable(EXTRA_GC_DATA);
    }

    View view = inflater.inflate(getLayoutResId(), container, false);

    // A one-column grid lays the members out as a vertical list.
    GridLayoutManager gridLayout = new GridLayoutManager(getActivity(), 1);
    gridLayout.setOrientation(GridLayoutManager.VERTICAL);
    membersRecyclerView = (RecyclerView) view.findViewById(R.id.gc_drawer_list);
    membersRecyclerView.setLayoutManager(gridLayout);
    membersRecyclerView.setHasFixedSize(false);

    getActivity().registerForContextMenu(membersRecyclerView);
    addMemberButton = (Button) view.findViewById(R.id.gc_add_member_icon);
    leaveButton = (Button) view.findViewById(R.id.gc_leave_btn);
    membersLayout = (RelativeLayout) view.findViewById(R.id.gc_members_layout);
    participantsText = (TextView) view.findViewById(R.id.gc_participants_text);
    notParticipantText = (TextView) view.findViewById(R.id.gc_not_participant);

    toolbarHeaderView = (BaseActionBarView) view.findViewById(R.id.toolbar_header_view);

    // The header shown in the collapsed toolbar has no back icon; the up button comes from the
    // action bar set up in setupToolbar.
    if (toolbarHeaderView != null)
      toolbarHeaderView.findViewById(R.id.back_ic).setVisibility(View.GONE);

    subjectEdit = (TextView) view.findViewById(R.id.gc_subject_edit);
    avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
    avatarImage.setOnClickListener(new AvatarClickListener(this));
    // loadAvatar reads threadData, so this relies on a thread having been passed in the arguments.
    loadAvatar();
    addMemberButton.setOnClickListener(new AddMemberClickListener(this));
    leaveButton.setOnClickListener(new LeaveClickListener(this));
    // The adapter must exist before bindThreadData runs, because binding pushes the thread into
    // it.
    setupMembersAdapter();

    if (threadData != null) {
      bindThreadData(threadData);
    }
    setupToolbar(view);

    // The null check means the policy fragment is added only once per fragment instance, even when
    // the view is created again.
    if (policyFragment == null && getActivity() instanceof GroupChatInfoActivity) {
      policyFragment = EventCountFragment.newInstance(String.valueOf(threadData.number));
      FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.content_policy_fragment, policyFragment);
      transaction.commit();
    }

    return view;
  }

  /**
   * The toolbar becomes the support action bar only under a BaseFrameActivity, but the offset
   * listener is added in every case, so the layout must contain the appbar view.
   */
  public void setupToolbar(View view) {
    if (getActivity() instanceof BaseFrameActivity) {
      Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
      ((BaseFrameActivity) getActivity()).setSupportActionBar(toolbar);
      ActionBar actionBar = ((BaseFrameActivity) getActivity()).getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }
    AppBarLayout appbar = (AppBarLayout) view.findViewById(R.id.appbar);
    appbar.addOnOffsetChangedListener(this);
  }

  /**
   * Used when the user's own status is DELETED or LEFT: it hides the leave button and member list,
   * shows the notice, drops to non-admin and removes the avatar and subject click handlers.
   */
  final void showNotParticipantState() {
    leaveButton.setVisibility(View.GONE);
    membersLayout.setVisibility(View.GONE);
    notParticipantText.setVisibility(View.VISIBLE);
    // applyRole attaches a subject click handler again, so the handlers are cleared only after it
    // runs.
    applyRole(0);
    avatarImage.setOnClickListener(null);
    subjectEdit.setOnClickListener(null);
  }

  /**
   * INVISIBLE rather than GONE keeps the button's space in the layout for non-admins.
   */
  public void updateAddMemberVisibility() {
    if (isAdmin())
      addMemberButton.setVisibility(View.VISIBLE);
    else
      addMemberButton.setVisibility(View.INVISIBLE);
  }

  /**
   * This method is used just to hide and show the header in the toolbar.
   */
  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
    // Fraction of the app bar collapsed: with a 200 px scroll range, an offset of -180 gives 0.9.
    int maxScroll = appBarLayout.getTotalScrollRange();
    float percentage = (float) Math.abs(offset) / (float) maxScroll;

    // Each branch runs only for one value of headerShown and then flips it, so repeated offsets on
    // the same side of 0.9 leave the view alone.
    if (percentage >= 0.9f && headerShown) {  // Here the header is shown in the toolbar
      toolbarHeaderView.setVisibility(View.VISIBLE);
      headerShown = !headerShown;
    } else if ((percentage < 0.9) && !headerShown) { // Here the header is hidden
      toolbarHeaderView.setVisibility(View.GONE);
      headerShown = !headerShown;
    }
  }

  /**
   * Only role 1 counts, so both the initial -1 and 0 mean non-admin.
   */
  final boolean isAdmin() {
    return role == 1;
  }

  /**
   * Overridable, so a subclass can inflate another layout, which must still hold every view id
   * looked up in onCreateView.
   */
  public int getLayoutResId() {
    return R.layout.group_chat_drawer_for_info_group;
  }

  /**
   * Overridable hook; by default member taps and count changes are routed back to this fragment.
   */
  public GroupChatMemberListener createMemberListener() {
    return new MemberListenerAdapter(this);
  }

  public void setupMembersAdapter() {
    membersAdapter = new GroupChatMembersAdapter(getActivity(), GroupChatMembersAdapter.TypeMode.INFO_MODE);
    membersAdapter.memberListener = createMemberListener();
    membersRecyclerView.setAdapter(membersAdapter);
  }

  /**
   * The user is admin when a member whose "th_pa_data1" value equals the own number has audio
   * enabled. The first such match applies role 1 and returns; if there is none, role 0 is applied,
   * including when the own entry exists but has audio off.
   */
  public void updateAdminState(GroupChatThreadData data) {
    final String userPhoneNumber = VippieApplication.getSettings().getOwnNumber();

    for (GroupChatMemberData member : data.membersMap.values()) {
      String number = member.getData("th_pa_data1");
      if (number.equals(userPhoneNumber) && member.isAudioEnabled()) {
        applyRole(1);
        return;
      }
    }

    applyRole(0);
  }

  /**
   * Besides storing the role, this always shows the subject field and makes it clickable, then
   * refreshes the add-member button, so callers that want no subject editing must clear the
   * handler afterwards.
   */
  public final void applyRole(int role) {
    this.role = role;
    subjectEdit.setVisibility(View.VISIBLE);
    subjectEdit.setOnClickListener(new SubjectEditClickListener(this));
    updateAddMemberVisibility();
  }

  /**
   * The count is passed as a string, so the participants resource must use a %s placeholder.
   */
  public final void setParticipantsCount(int count) {
    String participants = String
        .format(getContext().getString(R.string.gc_settings_participants), String.valueOf(count));

    participantsText.setText(participants);
  }

  /**
   * The host must implement GroupChatInfoListener; otherwise attaching fails with a
   * ClassCastException naming the context.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      listener = (GroupChatInfoListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement IGroupChatInfoListener");
    }
  }

  /**
   * Views are updated only while the fragment is added; a call made before that only stores the
   * thread.
   */
  public final void bindThreadData(GroupChatThreadData threadData) {
    this.threadData = threadData;

    if (this.isAdded()) {
      updateAdminState(this.threadData);
      membersAdapter.setData(this.threadData);
      // updateAdminState runs first because setSubject picks its empty-subject hint from isAdmin.
      setSubject(this.threadData.name);

      // The creator is looked up in the member map by the thread's "th_data1" value, and a missing
      // creator gives an empty name.
      GroupChatMemberData data = this.threadData.membersMap.get(this.threadData.getData("th_data1"));
      creatorName = data != null ? data.resolveContact().getDisplayName() : "";

      String creationDate = this.threadData.getData("th_data2");
      if (!TextUtils.isEmpty(creationDate)) {
        try {
          // The stored date's "T" separator is replaced by a space before parsing.
          Date date = DateFormatUtil.parse(creationDate.replace("T", " "));
          String formattedDate = DateFormatUtil.formatDate(getContext(), date);
          formattedDate = String.format(getContext().getString(R.string.gc_settings_date), formattedDate);
          // The formatted date goes through two templates in turn: first the date string, then the
          // created-by string with that text and the creator name.
          formattedDate = String.format(getContext().getString(R.string.gc_created_by), formattedDate, creatorName);
          if (toolbarHeaderView != null)
            toolbarHeaderView.setSubtitleText(formattedDate);

        } catch (ParseException exc) {
          // A parse failure is only logged, and the subtitle keeps its previous text.
          Logger.error(new StringBuilder("Error with preparing group chat date:").append(exc.getMessage()).toString());
        }
      }

      // Only DELETED and LEFT change the screen; any other own status keeps the participant view
      // set up above.
      if (this.threadData.getOwnStatus() != null) {
        switch (this.threadData.getOwnStatus()) {
          case DELETED:
          case LEFT:
            showNotParticipantState();
            break;
        }
      }
    }
  }

  /**
   * Also writes the subject into threadData, so a thread must already be set.
   */
  public final void setSubject(String subject) {
    threadData.name = subject;

    // An empty subject clears the text and toolbar title and shows a hint: the set-up prompt for
    // admins, the no-subject text for everyone else.
    if (TextUtils.isEmpty(subject)) {
      int resource = isAdmin() ? R.string.gc_settings_setup_subject : R.string.gc_settings_no_subject;
      subjectEdit.setHint(resource);
      subjectEdit.setText("");
      if (toolbarHeaderView != null)
        toolbarHeaderView.setTitleText("");
    } else {
      subjectEdit.setText(subject);
      if (toolbarHeaderView != null)
        toolbarHeaderView.setTitleText(subject);
    }
  }

  /**
   * Shows the thread's avatar path with the chat image options and mirrors it in the toolbar
   * header when that view exists.
   */
  protected final void loadAvatar() {
    AppImageLoader.getInstance().displayImage(threadData.getAvatarPath(), avatarImage, AppImageLoader.chatsOptions);
    if (toolbarHeaderView != null)
      toolbarHeaderView.setAvatarPath(threadData.getAvatarPath());
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public String getTitle(Context context) {
    return "";
  }


  /**
   * ONLY FOR ADD CONTACT FEATURE
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Results are handled only after an add-contact action has set contactsAddHelper. Request code
    // 11 with RESULT_OK registers a sync receiver before the helper handles the result, so the
    // fragment can rebind once contacts sync.
    if (contactsAddHelper != null) {
      if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
        contactsSyncReceiver = new ContactsSyncReceiver(this);
        getActivity().registerReceiver(contactsSyncReceiver, new IntentFilter("betlic.fortis.yungo.CONTACTS_SYNC"));
      }

      contactsAddHelper.onActivityResult(this, requestCode, resultCode, data);
    }
  }

  /**
   * Unregisters a receiver still waiting for sync; after an "ok" result the receiver has already
   * cleared the field, so it is not unregistered twice.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    if (contactsSyncReceiver != null)
      getActivity().unregisterReceiver(contactsSyncReceiver);
  }

}
