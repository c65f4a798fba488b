/*
 * Click handler for the searching dialog's call button: it runs the listener's onCallButton and
 * then dismisses the dialog.
 */
package unique.packagename.dialer;

import android.view.View;

final class CallButtonClickListener implements View.OnClickListener {


    final SearchingDialog dialog;

    CallButtonClickListener(SearchingDialog dialog) {
        this.dialog = dialog;
    }

    @Override public final void onClick(final View view) {
        dialog.listener.onCallButton();
        dialog.dismiss();
    }
}
