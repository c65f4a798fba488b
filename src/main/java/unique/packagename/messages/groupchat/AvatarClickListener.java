/*
 * Opens a photo chooser dialog tagged "photoChange" on the fragment's activity when the avatar is
 * clicked, so the fragment must be attached for getActivity() to be non-null.
 */
package unique.packagename.messages.groupchat;

import android.view.View;

import unique.packagename.avatarpicker.PhotoChooserDialog;

final class AvatarClickListener implements View.OnClickListener {
  final GroupChatInfoFragment fragment;

  AvatarClickListener(GroupChatInfoFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View v) {
    PhotoChooserDialog chooserDialog = PhotoChooserDialog.newInstance(true);
    chooserDialog.show(fragment.getActivity().getSupportFragmentManager(), "photoChange");
  }
}
