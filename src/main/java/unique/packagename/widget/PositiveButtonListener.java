/*
 * Handles OK the same way as Cancel: forwards the which value Android supplies for the button to
 * the fragment's listener when one is present, then dismisses.
 */
package unique.packagename.widget;

import android.content.DialogInterface;

final class PositiveButtonListener implements DialogInterface.OnClickListener {

        final MuteDialogFragment fragment;

        PositiveButtonListener(final MuteDialogFragment muteDialogFragment) {
            fragment = muteDialogFragment;
        }

        @Override
        public final void onClick(final DialogInterface dialogInterface, final int i) {
            // The null check covers a dialog whose listener was never set.
            if (fragment.listener != null) {
                fragment.listener.onOptionSelected(i);
            }
            fragment.dismiss();
        }
    }
