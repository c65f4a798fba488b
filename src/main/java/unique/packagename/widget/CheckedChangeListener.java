/*
 * Copies each check-state change of the mute dialog's checkbox into the fragment's checked field,
 * where it stays for the fragment to read later.
 */
package unique.packagename.widget;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        final MuteDialogFragment fragment;

        CheckedChangeListener(final MuteDialogFragment muteDialogFragment) {
            fragment = muteDialogFragment;
        }

        @Override
        public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
            fragment.checked = b;
        }
    }
