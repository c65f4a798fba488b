/*
 * Sends clicks from the group chat attachment panel to the fragment that owns it. The camera,
 * gallery, location and document buttons each call a matching fragment method. The contact button
 * opens a contact picker and expects a result back. One instance serves all five buttons, and
 * GroupChatMessagesFragment.setupViews registers it.
 */
package unique.packagename.messages;

import android.content.Intent;
import android.view.View;

import betlic.fortis.yungo.R;

import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;

final class AttachmentOptionsListener implements View.OnClickListener {

	final GroupChatMessagesFragment fragment;

	AttachmentOptionsListener(GroupChatMessagesFragment fragment) {
		this.fragment= fragment;
	}

	@Override
	public void onClick(final View v)
	{

		// A view with any other id falls through the switch and does nothing.
		switch (v.getId())
		{
			case R.id.btn_open_camera:
				fragment.capturePhoto();
				break;

			case R.id.send_from_gallery:
				fragment.pickMedia();
				break;

			case R.id.send_location:
				fragment.openMap();
				break;

			case R.id.share_contact:
				Intent intentContacts = ContactsFragmentActivity.newIntent(this.fragment.getContext(), ContactPickMode.PICK_CONTACT_ID, ContactsFilter.ALL);
				// The picker is started from the fragment, so Android delivers its result to the
				// fragment under request code 31, and the result handler has to match that code.
				this.fragment.startActivityForResult(intentContacts, 31);
				break;

			case R.id.send_document:
				fragment.openDocumentPicker();
				break;
		}
	}
}
