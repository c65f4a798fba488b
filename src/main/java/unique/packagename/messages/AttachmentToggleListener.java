/*
 * Shows or hides the attachment panel of GroupChatMessagesFragment and swaps the button icon
 * between an add icon and a close icon to match. It then lets the fragment react to the new state.
 */
package unique.packagename.messages;

import android.view.View;

import betlic.fortis.yungo.R;

final class AttachmentToggleListener implements View.OnClickListener {

	final GroupChatMessagesFragment fragment;

	AttachmentToggleListener(GroupChatMessagesFragment fragment) {
		this.fragment= fragment;
	}

	@Override
	public void onClick(final View v)
	{
		if (this.fragment.attachmentPanel.getVisibility() == View.VISIBLE)
		{
			this.fragment.attachmentPanel.setVisibility(View.GONE);
			this.fragment.attachmentButton.setImageResource(R.drawable.ic_list_add);
		}
		else
		{
			this.fragment.attachmentPanel.setVisibility(View.VISIBLE);
			this.fragment.attachmentButton.setImageResource(R.drawable.ic_close_white_24);
		}

		// This runs after the visibility change, so the fragment sees the panel's new state.
		this.fragment.onAttachmentPanelToggled();
	}
}
