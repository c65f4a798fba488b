/*
 * More-menu entry for the account screen: on selection it logs a Firebase Analytics event whose
 * name comes from a string resource, with no parameters, and then starts the intent built by
 * SimpleWebView.createIntent.
 */
package unique.packagename.menu;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import betlic.fortis.yungo.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import unique.packagename.dialer.SimpleWebView;

public final class AccountMenuItem implements MoreMenuItem {
	@Override
	public final int getIconId() {
		return R.drawable.more_account;
	}

	@Override
	public final String getTitle(Resources resources) {
		return resources.getString(R.string.more_account);
	}

	@Override
	public final void onSelected(FragmentActivity activity) {
		FirebaseAnalytics.getInstance(activity).logEvent(
				activity.getString(R.string.firebase_account_pressed),
				null);
		activity.startActivity(SimpleWebView.createIntent(activity));
	}
}
