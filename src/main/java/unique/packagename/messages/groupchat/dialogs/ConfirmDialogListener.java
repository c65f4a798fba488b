package unique.packagename.messages.groupchat.dialogs;

import android.content.DialogInterface;

/**
 * Called when the user confirms a group chat dialog.
 */
public interface ConfirmDialogListener {
    void onConfirm(DialogInterface dialog);
}
