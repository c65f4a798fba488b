/*
 * Records the tapped row's position in the mute dialog's list as the fragment's selectedIndex,
 * overwriting any earlier pick, so the last tap before a button press is the value that remains
 * stored.
 */
package unique.packagename.widget;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {

        final MuteDialogFragment fragment;

        ItemClickListener(final MuteDialogFragment muteDialogFragment) {
            fragment = muteDialogFragment;
        }

        @Override
        public final void onItemClick(final AdapterView<?> adapterView, final View view,
                            final int i, final long l) {
            fragment.selectedIndex = i;
        }
    }
