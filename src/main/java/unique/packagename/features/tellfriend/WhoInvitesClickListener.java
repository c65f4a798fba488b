/*
 * Opens the contact picker in who-invites mode when that row is tapped. Request code 1 sends the
 * picked contact back to TellFriendActivity.onActivityResult, which normalizes the number and
 * sends an online invite.
 */
package unique.packagename.features.tellfriend;

import android.content.Intent;
import android.view.View;

import unique.packagename.contacts.ContactMode;
import unique.packagename.contacts.ContactsFragmentActivity;

final class WhoInvitesClickListener implements View.OnClickListener {
	final TellFriendActivity activity;
	WhoInvitesClickListener(TellFriendActivity tellFriendActivity) {
		super();
		activity = tellFriendActivity;
	}
	@Override
	public final void onClick(View v) {
		final Intent whoInvitesIntent =
				new Intent(activity.context, ContactsFragmentActivity.class)
		.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ContactMode.setTypeFilter(whoInvitesIntent,
				1);
		ContactMode
		.setMode(
				ContactMode.PICK_PHONE_NUMBER_FOR_TELL,
				whoInvitesIntent);
		activity.startActivityForResult(whoInvitesIntent,
				1);
	}
}
