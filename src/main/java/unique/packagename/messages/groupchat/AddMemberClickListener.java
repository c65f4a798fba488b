/*
 * Forwards a click on the add-member button to the fragment's GroupChatInfoListener as
 * onAddMember, ignoring it while no listener is attached.
 */
package unique.packagename.messages.groupchat;

import android.view.View;

final class AddMemberClickListener implements View.OnClickListener {
  final GroupChatInfoFragment fragment;

  AddMemberClickListener(GroupChatInfoFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View v) {
    if (fragment.listener != null) {
      fragment.listener.onAddMember();
    }
  }
}
