package unique.packagename.dialer;

import android.view.View;

final class SearchingDialog$5 implements View.OnClickListener {

    final SearchingDialog dialog;

    SearchingDialog$5(SearchingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        dialog.listener.onVideoCall();
        dialog.dismiss();
    }
}
