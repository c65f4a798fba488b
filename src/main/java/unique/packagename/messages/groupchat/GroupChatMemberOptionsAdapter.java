/*
 * Builds the list of actions offered for one tapped member and renders each as a row whose text is
 * a string resource formatted with the member's name. The list is fixed in the constructor from
 * the member, the viewer's own thread status and the admin flag. MemberOptionsClickListener later
 * reads items back by position and switches on the resource id.
 */
package unique.packagename.messages.groupchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.log.Logger;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.GroupChatMessagesFragment;

final class GroupChatMemberOptionsAdapter extends BaseAdapter {
  /**
   * String resource ids in display order; they also serve as the action keys.
   */
  private List<Integer> options = new ArrayList<>();
  private final GroupChatThreadData threadData;
  private GroupChatMemberData member;

  public GroupChatMemberOptionsAdapter(GroupChatThreadData threadData, boolean isAdmin, GroupChatMemberData member) {
    this.threadData = threadData;
    this.member = member;

    // The full option set applies when the member's number differs from
    // GroupChatMessagesFragment.getCheckedEvents() and the viewer's own status is JOINED;
    // otherwise a reduced set is built.
    if (!this.member.getData("th_pa_data1").equals(GroupChatMessagesFragment.getCheckedEvents()) && this.threadData.getOwnStatus() == GroupChatMemberData.Status.JOINED) {
      // Cancel-call comes first, and only for a member with status code 100.
      if (this.member.statusCode == 100) {
        this.options.add(R.string.gc_call_cancel);
      }
      if (member.contact == null) {
        this.options.add(R.string.gc_add_to_contacts);
      } else {
        this.options.add(R.string.gc_view_profile);
      }

      this.options.add(R.string.gc_message);
      this.options.add(R.string.gc_call);

      // Admins also get make admin or remove admin, chosen by the member's audio flag, plus kick
      // unless the member's number equals the account login. For example, a joined admin tapping a
      // saved contact with audio off sees view profile, message, call, make admin and kick.
      if (isAdmin) {
        this.options.add(this.member.isAudioEnabled() ? R.string.gc_remove_admin : R.string.gc_make_admin);
        if (!this.member.getData("th_pa_data1").equals(VippieApplication.getSettings().getAccountLogin())) {
          this.options.add(R.string.gc_kick);
        }
      }
    } else {
      // A member matching getCheckedEvents() gets only view profile; any other member gets the
      // contact, message and call options but no admin actions.
      if (this.member.getData("th_pa_data1").equals(GroupChatMessagesFragment.getCheckedEvents())) {
        this.options.add(R.string.gc_view_profile);
      } else {
        if (member.contact == null) {
          this.options.add(R.string.gc_add_to_contacts);
        } else {
          this.options.add(R.string.gc_view_profile);
        }
        this.options.add(R.string.gc_message);
        this.options.add(R.string.gc_call);
      }
    }
  }

  public final int getCount() {
    return this.options.size();
  }

  public final Object getItem(int position) {
    return this.options.get(position);
  }

  public final long getItemId(int position) {
    return 0;
  }

  /**
   * Reuses convertView when one is given. Kick rows are red and the rest black. Each resource is
   * formatted with the contact's name when the member has a contact, or else with the member's
   * display name, so every option string may take one argument.
   */
  public final View getView(int position, View convertView, ViewGroup parent) {

    View rowView = convertView;
    if (rowView == null) {
      LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.gc_member_options_list_row, null);
    }

    TextView mainItemText = (TextView) rowView.findViewById(R.id.gc_member_option_item);

    int key = (Integer) getItem(position);

    if (key == R.string.gc_kick) {
      Logger.debug();
      mainItemText.setTextColor(parent.getContext().getResources().getColor(R.color.vippie_red));
    } else {
      mainItemText.setTextColor(parent.getContext().getResources().getColor(R.color.vippie_black));
    }
    if (member.contact != null) {
      mainItemText.setText(parent.getContext().getString(key, member.contact.name));
    } else {
      mainItemText.setText(parent.getContext().getString(key, member.getDisplayName()));
    }

    return rowView;
  }
}
