package unique.packagename.features.tellfriend;

import android.view.View;

/**
 * Asks before posting the invite to the user's Facebook wall.
 */
final class TellFriendActivity$3 implements View.OnClickListener {
	final TellFriendActivity activity;
	TellFriendActivity$3(TellFriendActivity tellFriendActivity) {
		super();
		activity = tellFriendActivity;
	}
	@Override
	public final void onClick(View v) {
		activity.shareHelper.showFacebookDialog();
	}
}
