package unique.packagename.messages.groupchat.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;

/**
 * The members of one group, one row each. Members that left or were removed are not listed. In
 * INFO_MODE a tap on a member goes to the listener; while a group is being created (CREATE_MODE)
 * rows are not clickable.
 */
public final class GroupChatMembersAdapter extends RecyclerView.Adapter<GroupChatMembersAdapter.MemberHolder> {

    public enum TypeMode {
        INFO_MODE,
        CREATE_MODE
    }

    public GroupChatMemberListener memberListener;
    private final LayoutInflater inflater;
    private final TypeMode mode;
    private final List<GroupChatMemberData> members = new ArrayList<>();

    public GroupChatMembersAdapter(Context context, TypeMode mode) {
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    public final void setData(GroupChatThreadData thread) {
        members.clear();
        for (GroupChatMemberData member : thread.membersMap.values()) {
            GroupChatMemberData.Status status = member.getStatus();
            if (status != GroupChatMemberData.Status.LEFT && status != GroupChatMemberData.Status.DELETED) {
                members.add(member);
            }
        }
        notifyDataSetChanged();
        if (memberListener != null) {
            memberListener.onMembersCountChanged(members.size());
        }
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(inflater.inflate(R.layout.gc_member_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        final GroupChatMemberData member = members.get(position);
        // The own member has no display name: it shows as "You", as the group chat's header names it.
        boolean own = VippieApplication.getSettings().getOwnId().equals(member.getData("th_pa_data1"));
        holder.name.setText(own ? inflater.getContext().getString(R.string.gc_me_text) : member.getDisplayName());
        if (mode == TypeMode.INFO_MODE) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberListener != null) {
                        memberListener.onMemberClick(member);
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static final class MemberHolder extends RecyclerView.ViewHolder {
        final TextView name;

        MemberHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.gc_member_name);
        }
    }
}
