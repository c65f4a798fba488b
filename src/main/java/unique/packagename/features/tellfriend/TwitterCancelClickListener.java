/*
 * Closes the Twitter yes/no dialog by cancelling it when the user taps No, so nothing gets posted.
 */
package unique.packagename.features.tellfriend;

import android.content.DialogInterface;

final class TwitterCancelClickListener implements DialogInterface.OnClickListener {
    final ShareHelper shareHelper;
    TwitterCancelClickListener(ShareHelper shareHelper) {
        this.shareHelper = shareHelper;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
