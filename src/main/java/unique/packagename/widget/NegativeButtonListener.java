/*
 * Handles Cancel: passes the button's which value to the fragment's listener if one is set, then
 * dismisses the dialog.
 */
package unique.packagename.widget;

import android.content.DialogInterface;

final class NegativeButtonListener implements DialogInterface.OnClickListener {

        final MuteDialogFragment fragment;

        NegativeButtonListener(final MuteDialogFragment muteDialogFragment) {
            fragment = muteDialogFragment;
        }

        @Override
        public final void onClick(final DialogInterface dialogInterface, final int i) {
            // This call has to come before dismiss, because onDismiss clears listener.
            if (fragment.listener != null) {
                fragment.listener.onOptionSelected(i);
            }
            fragment.dismiss();
        }
    }
