/*
 * More-menu entry for help: selecting it first logs a Firebase Analytics event named by the
 * firebase_help_pressed string, with no parameters, and then starts HelpActivity.
 */
package unique.packagename.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import betlic.fortis.yungo.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import unique.packagename.dialer.HelpActivity;

public final class HelpMenuItem implements MoreMenuItem {
	@Override
	public final int getIconId() {
		return R.drawable.help;
	}

	@Override
	public final String getTitle(Resources resources) {
		return resources.getString(R.string.more_help);
	}

	@Override
	public final void onSelected(FragmentActivity activity) {
		FirebaseAnalytics.getInstance(activity).logEvent(
				activity.getString(R.string.firebase_help_pressed),
				null);
		activity.startActivity(new Intent(activity, HelpActivity.class));
	}
}
