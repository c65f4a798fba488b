/*
 * When the mail button is tapped, builds a mailto URI with the shared invite text as its body and
 * opens an email chooser for it.
 */
package unique.packagename.features.tellfriend;

import android.net.Uri;
import android.view.View;

import betlic.fortis.yungo.R;

final class MailInviteClickListener implements View.OnClickListener {
	final TellFriendActivity activity;
	MailInviteClickListener(TellFriendActivity tellFriendActivity) {
		super();
		activity = tellFriendActivity;
	}
	@Override
	public final void onClick(View v) {
		final ShareHelper shareHelper= activity.shareHelper;
		String inviteText = ShareHelper.buildInviteText(shareHelper.activity);
		// The subject and body are percent-encoded so that spaces, ampersands or question marks in
		// the text cannot break the query part of the mailto URI.
		final String subject = Uri.encode(shareHelper.activity.getString(R.string.tell_friends_email_title, shareHelper.activity.getString(R.string.app_name)));
		final String body = Uri.encode(inviteText);
		String url = "mailto:?subject=" + subject + "&body=" + body;
		ShareHelper.sendEmail(shareHelper.activity, url);
	}
}
