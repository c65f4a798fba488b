package unique.packagename.messages.groupchat.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import betlic.fortis.yungo.R;

/**
 * Asks whether to leave the group; "yes" goes to the listener, "no" just closes the dialog.
 */
public final class LeaveGroupDialog {

    private LeaveGroupDialog() {
    }

    public static AlertDialog.Builder create(Context context, final ConfirmDialogListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.gc_leave_group_title)
                .setMessage(R.string.gc_leave_group_message)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(dialog);
                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
}
