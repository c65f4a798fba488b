package unique.packagename.messages.groupchat.widget;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.messages.groupchat.GroupChatInfoFragment;

/**
 * The new-group screen: the info screen of a group not created yet (subject, picture, picked
 * members) with a "create" action that hands the group to the host's GroupChatWidgetListener.
 */
public final class GroupMembersFragment extends GroupChatInfoFragment {

    public static GroupMembersFragment newInstance(GroupChatThreadData thread) {
        GroupMembersFragment fragment = new GroupMembersFragment();
        Bundle args = new Bundle();
        args.putParcelable("gcdata", thread);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void setupMembersAdapter() {
        membersAdapter = new GroupChatMembersAdapter(getActivity(), GroupChatMembersAdapter.TypeMode.CREATE_MODE);
        membersAdapter.memberListener = createMemberListener();
        membersRecyclerView.setAdapter(membersAdapter);
        leaveButton.setVisibility(View.GONE);
    }

    @Override
    public void updateAddMemberVisibility() {
        addMemberButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gc_create, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.gc_action_create) {
            ((GroupChatWidgetListener) getActivity()).onGroupCreated(threadData);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the thread again after its picture or subject changed.
     */
    public final void refresh() {
        loadAvatar();
        bindThreadData(threadData);
    }
}
