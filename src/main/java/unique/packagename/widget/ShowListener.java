/*
 * Tints the text of the OK and Cancel buttons with one color resource when the dialog first
 * appears.
 */
package unique.packagename.widget;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import betlic.fortis.yungo.R;

final class ShowListener implements DialogInterface.OnShowListener {

        final MuteDialogFragment fragment;
        final AlertDialog dialog;

        ShowListener(final MuteDialogFragment muteDialogFragment, final AlertDialog alertDialog) {
            fragment = muteDialogFragment;
            dialog = alertDialog;
        }

        /**
         * This runs on show because AlertDialog.getButton returns the buttons only after the
         * dialog has been created; calling it earlier would give null.
         */
        @Override
        public final void onShow(final DialogInterface dialogInterface) {

            int button_color = fragment
                    .getContext().getResources().getColor(R.color.yungo_purple);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(button_color);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(button_color);
        }
    }
