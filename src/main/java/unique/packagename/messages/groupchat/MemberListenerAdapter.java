/*
 * Connects the members adapter to the info fragment: count changes update the participants text,
 * and a tap on any member other than the user opens a dialog of that member's options.
 */
package unique.packagename.messages.groupchat;

import android.support.v7.app.AlertDialog;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.groupchat.widget.GroupChatMemberListener;

final class MemberListenerAdapter implements GroupChatMemberListener {
  final GroupChatInfoFragment fragment;

  MemberListenerAdapter(GroupChatInfoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onMembersCountChanged(int numberOfParticipants) {
    fragment.setParticipantsCount(numberOfParticipants);
  }

  @Override
  public final void onMemberClick(GroupChatMemberData member) {
    // A tap on the user's own entry, matched by number against the own-number setting, opens
    // nothing.
    String ownNumber = VippieApplication.getSettings().getOwnNumber();
    if (!member.getData("th_pa_data1").equals(ownNumber)) {

      final GroupChatMemberOptionsAdapter adapter = new GroupChatMemberOptionsAdapter(fragment.threadData, fragment.isAdmin(), member);
      AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
      // The same adapter instance is given to the click listener so that the tapped position maps
      // to the option that was shown.
      builder.setAdapter(adapter, new MemberOptionsClickListener(fragment, adapter, member));
      builder.show();
    }
  }
}
