package unique.packagename.dialer;

import android.view.View;

/**
 * A tap on the empty space around the dialog's content closes it.
 */
final class SearchingDialog$6 implements View.OnClickListener {

    final SearchingDialog dialog;

    SearchingDialog$6(SearchingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        dialog.dismiss();
    }
}
