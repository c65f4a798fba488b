/*
 * Ties a recharge activity to the callback interface by holding it in one final field.
 */
package unique.packagename.features.recharge;

import unique.packagename.observer.ActivityCallback;

/**
 * Keeps the activity reference.
 */
final class ActivityRef implements ActivityCallback {
	final InAppPurchaseFragmentActivity activity;

	ActivityRef(InAppPurchaseFragmentActivity activity) {
		this.activity = activity;
	}
}
