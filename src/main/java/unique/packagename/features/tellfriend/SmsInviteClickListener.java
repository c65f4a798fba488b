/*
 * Opens the contact picker in SMS-invite mode when the SMS button is tapped. Request code 2 routes
 * the chosen contact back to TellFriendActivity.onActivityResult, which sends the SMS.
 */
package unique.packagename.features.tellfriend;

import android.content.Intent;
import android.view.View;

import unique.packagename.contacts.ContactMode;
import unique.packagename.contacts.ContactsFragmentActivity;

final class SmsInviteClickListener implements View.OnClickListener {
	final TellFriendActivity activity;
	SmsInviteClickListener(TellFriendActivity tellFriendActivity) {
		super();
		activity = tellFriendActivity;
	}
	@Override
	public final void onClick(View v) {
		final Intent smsContactIntent = new Intent(activity.context, ContactsFragmentActivity.class)
		.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ContactMode.setTypeFilter(smsContactIntent,
				2);
		ContactMode
		.setMode(
				ContactMode.PICK_PHONE_NUMBER_FOR_TELL_SMS,
				smsContactIntent);
		activity.startActivityForResult(smsContactIntent,
				2);
	}
}
