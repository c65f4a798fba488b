/*
 * Drives the searching dialog through message codes: 0 shows the searching state, 1 shows the
 * found state with the app name filled in, and 2 closes the dialog and tells its listener to place
 * the call. States 0 and 1 each make exactly one of the three sections visible and show the dialog
 * only if it is not already showing, so repeated messages update it in place.
 */
package unique.packagename.dialer;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

final class SearchingDialogHandler extends Handler {

    final SearchingDialog dialog;

    SearchingDialogHandler(SearchingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Codes other than 0, 1 and 2 are ignored.
        switch (msg.what) {
            case 0 :
                Logger.debug();
                dialog.titleView.setText(R.string.calling_searching);
                dialog.messageView.setText(R.string.dialer_msg_searching_number);

                dialog.searchSection.setVisibility(View.VISIBLE);
                dialog.foundVippieSection.setVisibility(View.GONE);
                dialog.nonVippieSection.setVisibility(View.GONE);

                if(!dialog.isShowing()) {
                    dialog.show();
                }

                break;
            case 1 :
                Logger.debug();

                // The app name is put into the title and message through String.format, so both
                // resource strings need a format placeholder.
                dialog.titleView.setText(String.format(dialog.context.getString(R.string.calling_found_vippie), dialog.context.getString(R.string.app_name)));
                dialog.messageView.setText(String.format(dialog.context.getString(R.string.dialer_msg_number_full), dialog.context.getString(R.string.app_name)));

                dialog.searchSection.setVisibility(View.GONE);
                dialog.foundVippieSection.setVisibility(View.VISIBLE);
                dialog.nonVippieSection.setVisibility(View.GONE);

                if(!dialog.isShowing()) {
                    dialog.show();
                }

                break;
            case 2 :
                Logger.debug();

                // The dismiss is skipped when the dialog is already closed, but onCallButton still
                // runs in that case.
                if(dialog.isShowing())	{
                    dialog.dismiss();
                }

                dialog.listener.onCallButton();

                break;
        }
    }
}
