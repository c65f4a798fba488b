/*
 * Forwards a tap on the Twitter invite button to the shared ShareHelper, which asks whether to
 * post the invite as a tweet.
 */
package unique.packagename.features.tellfriend;

import android.view.View;

final class TwitterInviteClickListener implements View.OnClickListener {
	final TellFriendActivity activity;
	TwitterInviteClickListener(TellFriendActivity tellFriendActivity) {
		super();
		activity = tellFriendActivity;
	}
	@Override
	public final void onClick(View v) {
		activity.shareHelper.showTwitterDialog();
	}
}
