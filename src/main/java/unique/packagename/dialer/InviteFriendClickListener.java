/*
 * Click handler for the searching dialog's invite control: it runs the listener's onInviteFriend,
 * then dismisses the dialog.
 */
package unique.packagename.dialer;

import android.view.View;

final class InviteFriendClickListener implements View.OnClickListener {


    final SearchingDialog dialog;

    InviteFriendClickListener(SearchingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        dialog.listener.onInviteFriend();
        dialog.dismiss();
    }
}
