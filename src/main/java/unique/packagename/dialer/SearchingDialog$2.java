package unique.packagename.dialer;

import android.view.View;

final class SearchingDialog$2 implements View.OnClickListener {


    final SearchingDialog dialog;

    SearchingDialog$2(SearchingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        dialog.listener.onInviteFriend();
        dialog.dismiss();
    }
}
