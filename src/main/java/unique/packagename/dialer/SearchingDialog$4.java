package unique.packagename.dialer;

import android.view.View;

final class SearchingDialog$4 implements View.OnClickListener {

    final SearchingDialog dialog;

    SearchingDialog$4(SearchingDialog dialog) {
        this.dialog = dialog;
    }

    @Override public final void onClick(final View view) {
        dialog.listener.onAudioCall();
        dialog.dismiss();
    }
}
