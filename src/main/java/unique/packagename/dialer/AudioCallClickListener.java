/*
 * Click handler for the searching dialog's audio-call control: it forwards the tap to the dialog's
 * listener, then dismisses the dialog.
 */
package unique.packagename.dialer;

import android.view.View;

final class AudioCallClickListener implements View.OnClickListener {

    final SearchingDialog dialog;

    AudioCallClickListener(SearchingDialog dialog) {
        this.dialog = dialog;
    }

    @Override public final void onClick(final View view) {
        dialog.listener.onAudioCall();
        dialog.dismiss();
    }
}
