package unique.packagename.features.tellfriend;

import android.view.View;

/**
 * Asks before opening the Twitter share page with the invite.
 */
final class TellFriendActivity$4 implements View.OnClickListener {
	final TellFriendActivity activity;
	TellFriendActivity$4(TellFriendActivity tellFriendActivity) {
		super();
		activity = tellFriendActivity;
	}
	@Override
	public final void onClick(View v) {
		activity.shareHelper.showTwitterDialog();
	}
}
