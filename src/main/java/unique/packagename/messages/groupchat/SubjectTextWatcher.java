/*
 * Keeps the subject dialog's OK button in step with its edit field, enabled only while the text is
 * non-empty.
 */
package unique.packagename.messages.groupchat;

import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class SubjectTextWatcher implements TextWatcher {
  final SubjectEditClickListener parent;
  final AlertDialog dialog;

  SubjectTextWatcher(SubjectEditClickListener parent, AlertDialog dialog) {
    this.parent = parent;
    this.dialog = dialog;
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Runs after every edit, so clearing the field disables OK again and that button cannot confirm
   * an empty subject.
   */
  public final void afterTextChanged(Editable s) {
    if (TextUtils.isEmpty(s))
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    else
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
  }
}
