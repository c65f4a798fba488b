package unique.packagename.features.tellfriend;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import unique.packagename.dialer.SimpleWebView;

/**
 * Opens the page the "get dollars" link shows in the app's web view.
 */
final class DollarsUrlClickListener implements View.OnClickListener {
	final TellFriendActivity activity;
	DollarsUrlClickListener(TellFriendActivity tellFriendActivity) {
		super();
		activity = tellFriendActivity;
	}
	@Override
	public final void onClick(View v) {
		final Intent intent = new Intent(activity.context, SimpleWebView.class);
		SimpleWebView.putUrlExtra(intent, ((TextView) v).getText().toString());
		activity.startActivity(intent);
	}
}
