package unique.packagename.dialer;

import android.view.View;

final class SearchingDialog$3 implements View.OnClickListener {


    final SearchingDialog dialog;

    SearchingDialog$3(SearchingDialog dialog) {
        this.dialog = dialog;
    }

    @Override public final void onClick(final View view) {
        dialog.listener.onCallButton();
        dialog.dismiss();
    }
}
