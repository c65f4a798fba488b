/*
 * Handles the retry dialog's buttons for a SimpleWebView: positive reloads the page, negative
 * finishes the web view, and both then close the dialog.
 */
package unique.packagename.dialer;

import android.content.DialogInterface;

final class RetryDialogClickListener implements DialogInterface.OnClickListener {

    final SimpleWebView webView;

    RetryDialogClickListener(SimpleWebView webView) {
        this.webView = webView;
    }

    @Override public final void onClick(final DialogInterface dialog, final int which) {

            // Any other button, such as neutral, is ignored and leaves the dialog open.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    webView.loadPage();
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    webView.finish();
                    dialog.dismiss();
                    break;
            }
    }
}
