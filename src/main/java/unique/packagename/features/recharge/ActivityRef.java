package unique.packagename.features.recharge;

import unique.packagename.callbacks.ActivityCallback;

/**
 * Keeps the activity reference; the private constructor limits creation to this class.
 */
final class ActivityRef implements ActivityCallback {
	final InAppPurchaseFragmentActivity activity;

	private ActivityRef(InAppPurchaseFragmentActivity activity) {
		this.activity = activity;
	}
}
