/*
 * Handles OK in the subject dialog: reads the typed text from the dialog's edit field, shows it on
 * the fragment and notifies the host listener when one is attached.
 */
package unique.packagename.messages.groupchat;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import betlic.fortis.yungo.R;

final class SubjectConfirmListener implements DialogInterface.OnClickListener {
  final SubjectEditClickListener parent;

  SubjectConfirmListener(SubjectEditClickListener parent) {
    this.parent = parent;
  }

  public final void onClick(DialogInterface dialog, int which) {
    AlertDialog alertDialog = (AlertDialog) dialog;
    EditText editText = (EditText) alertDialog.findViewById(R.id.gc_subject_edit);
    String subject = editText.getText().toString();
    // setSubject updates the local thread and views first, so the screen shows the change before
    // the host is told.
    parent.fragment.setSubject(subject);
    if (parent.fragment.listener != null) {
      parent.fragment.listener.onSubjectChanged(subject);
    }
  }
}
