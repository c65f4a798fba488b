/*
 * Handles the contacts-sync broadcast that the fragment registers for after a contact is added. On
 * an "ok" result it reloads the thread by number from the repository, rebinds the fragment with
 * it, then unregisters itself.
 */
package unique.packagename.messages.groupchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unique.packagename.events.data.thread.GroupChatThreadData;

final class ContactsSyncReceiver extends BroadcastReceiver {
  ContactsSyncReceiver(GroupChatInfoFragment fragment) {
    this.fragment = fragment;
  }

  final GroupChatInfoFragment fragment;

  @Override
  public final void onReceive(Context context, Intent intent) {

    String result = intent.getStringExtra("betlic.fortis.yungo.CONTACTS_SYNC");
    if (result.equals("ok")) {
      GroupChatThreadData updatedThreadData = GroupChatRepository.getInstance().findThreadByNumber(fragment.getContext(), fragment.threadData.number);
      fragment.bindThreadData(updatedThreadData);

      // Unregistering and clearing the field makes the receiver act once and keeps onDestroy from
      // unregistering it a second time.
      fragment.getActivity().unregisterReceiver(fragment.contactsSyncReceiver);
      fragment.contactsSyncReceiver = null;
    }
  }

}
