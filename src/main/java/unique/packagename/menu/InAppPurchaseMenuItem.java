/*
 * More-menu entry for in-app purchases: selecting it logs a Firebase Analytics event named by the
 * firebase_in_app_purchase string, with no parameters, and then starts
 * InAppPurchaseFragmentActivity with an explicit intent.
 */
package unique.packagename.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import betlic.fortis.yungo.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import unique.packagename.features.recharge.InAppPurchaseFragmentActivity;

public final class InAppPurchaseMenuItem implements MoreMenuItem {
	@Override
	public final int getIconId() {
		return R.drawable.in_app_purchase;
	}

	@Override
	public final String getTitle(Resources resources) {
		return resources.getString(R.string.more_in_app_purchase);
	}

	@Override
	public final void onSelected(FragmentActivity activity) {
		FirebaseAnalytics.getInstance(activity).logEvent(
				activity.getString(R.string.firebase_in_app_purchase),
				null);

		activity.startActivity(new Intent(activity, InAppPurchaseFragmentActivity.class));
	}
}
