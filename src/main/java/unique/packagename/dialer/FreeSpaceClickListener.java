package unique.packagename.dialer;

import android.view.View;

/**
 * A tap on the empty space around the dialog's content closes it.
 */
final class FreeSpaceClickListener implements View.OnClickListener {

    final SearchingDialog dialog;

    FreeSpaceClickListener(SearchingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        dialog.dismiss();
    }
}
