/*
 * Carries out the option chosen in a member's dialog. The tapped position is mapped back to a
 * string resource id through the options adapter, and each id triggers one action. The actions are
 * an HTTP cancel request, a call or message to the member's number, admin and kick requests passed
 * to the host listener, opening the contact profile, or starting the add-contact flow whose result
 * the fragment handles.
 */
package unique.packagename.messages.groupchat;

import android.content.DialogInterface;
import android.content.Intent;

import betlic.fortis.yungo.R;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.add.ActivityResultHandler;
import unique.packagename.contacts.add.AddContactCallback;
import unique.packagename.contacts.add.DefaultAddContactCallback;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.http.HttpActionTask;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.groupchat.actions.CancelConferenceJoin;

final class MemberOptionsClickListener implements DialogInterface.OnClickListener {
  final GroupChatInfoFragment fragment;
  final GroupChatMemberOptionsAdapter adapterOption;
  final GroupChatMemberData member;

  MemberOptionsClickListener(GroupChatInfoFragment fragment, GroupChatMemberOptionsAdapter adapterOption, GroupChatMemberData member) {
    this.fragment = fragment;
    this.adapterOption = adapterOption;
    this.member = member;
  }

  public final void onClick(DialogInterface dialog, int which) {
    // Positions only make sense against the same adapter the dialog was built with.
    int item = (Integer) adapterOption.getItem(which);
    switch (item) {
      case R.string.gc_call_cancel:
        new HttpActionTask(fragment.getActivity()).execute(new CancelConferenceJoin(fragment.threadData, member));
        break;

      case R.string.gc_call:
        // The call URI is built from the member's number and display name, with the other two
        // parts empty.
        SipUri uri = new SipUri(member.getData("th_pa_data1"), "", member.getDisplayName(), "");
        CallActivity.startCall(fragment.getActivity(), uri.getUriString(), false);
        break;

      case R.string.gc_add_to_contacts:

        // The handler is given the member's number and prepared. It is then attached to the fragment,
        // whose onActivityResult forwards results to it.
        AddContactCallback mAlertCallback = new DefaultAddContactCallback();
        String numberToCall = member.getData("th_pa_data1");
        ActivityResultHandler.setNumber(mAlertCallback.handler, numberToCall);
        ActivityResultHandler.prepare(mAlertCallback.handler);

        // Until this field is set, the fragment's onActivityResult ignores every result and
        // registers no sync receiver.
        fragment.contactsAddHelper = ((DefaultAddContactCallback) mAlertCallback).attach(fragment);

        break;

      case R.string.gc_message:
        Intent intent = MessagesFragmentActivity.createIntent(fragment.getActivity(), new SipUri(member.getData("th_pa_data1"), null, member.getDisplayName(), null), null);
        fragment.getActivity().startActivity(intent);
        break;

      case R.string.gc_make_admin:
        // Admin and kick actions call the host listener directly, relying on onAttach having set
        // it.
        fragment.listener.onMakeAdmin(member);
        break;

      case R.string.gc_remove_admin:
        fragment.listener.onRemoveAdmin(member);
        break;

      case R.string.gc_kick:
        fragment.listener.onKickMember(member);
        break;

      case R.string.gc_view_profile:
        // The contact is resolved from the member's number; its id and the member's display name
        // are passed to the profile screen.
        Contact contact = ContactSourceHolder.contactSource.findContactByNumberOrCreate(member.getData("th_pa_data1"), false);

        Intent intentInfo = new Intent(fragment.getActivity(), ContactInfoActivity.class);
        intentInfo.putExtra("EXTRA_CONTACT_ID", contact.contactId);
        intentInfo.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", member.getDisplayName());
        fragment.getActivity().startActivity(intentInfo);
        break;
    }
  }
}
