/*
 * Holds one action button's icon resource and click listener, together with the fragment that
 * created it.
 */
package unique.packagename.contacts.dialog;

import android.view.View;

final class DialogAction {
    final DetailsDialogFragment fragment;
    int iconRes;
    View.OnClickListener clickListener;

    DialogAction(DetailsDialogFragment fragment) {
        this.fragment = fragment;
    }
}
