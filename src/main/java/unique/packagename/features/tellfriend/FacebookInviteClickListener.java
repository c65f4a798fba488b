/*
 * Forwards a tap on the Facebook invite button to the activity's shared ShareHelper, which asks
 * whether to post on the wall.
 */
package unique.packagename.features.tellfriend;

import android.view.View;

final class FacebookInviteClickListener implements View.OnClickListener {
	final TellFriendActivity activity;
	FacebookInviteClickListener(TellFriendActivity tellFriendActivity) {
		super();
		activity = tellFriendActivity;
	}
	@Override
	public final void onClick(View v) {
		activity.shareHelper.showFacebookDialog();
	}
}
