/*
 * Opens the dialog for changing the group subject, with OK disabled until some text is entered.
 */
package unique.packagename.messages.groupchat;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import betlic.fortis.yungo.R;

final class SubjectEditClickListener implements View.OnClickListener {
  final GroupChatInfoFragment fragment;

  SubjectEditClickListener(GroupChatInfoFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View v) {
    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.PasswordDialogTheme);
    builder.setTitle(R.string.gc_dialog_title);
    builder.setPositiveButton(R.string.button_ok, new SubjectConfirmListener(this));
    builder.setNegativeButton(R.string.button_cancel, null);
    builder.setView(R.layout.subject_groupchat_dialog);

    // The dialog must be shown before its buttons and inflated edit field can be looked up. OK
    // starts disabled, and SubjectTextWatcher enables it once the field is non-empty.
    final AlertDialog d = builder.create();
    d.show();

    d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    ((EditText) d.findViewById(R.id.gc_subject_edit)).addTextChangedListener(new SubjectTextWatcher(this, d));
  }
}
