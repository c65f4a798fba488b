package unique.packagename.dialer;

import android.view.View;

final class VideoCallClickListener implements View.OnClickListener {

    final SearchingDialog dialog;

    VideoCallClickListener(SearchingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        dialog.listener.onVideoCall();
        dialog.dismiss();
    }
}
