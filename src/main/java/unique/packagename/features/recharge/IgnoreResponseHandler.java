/*
 * An HTTP action task holding the recharge activity; its result hook is empty, so any response it
 * gets is discarded.
 */
package unique.packagename.features.recharge;

import android.content.Context;

import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;

final class IgnoreResponseHandler extends HttpActionTask {
	final InAppPurchaseFragmentActivity activity;

	public IgnoreResponseHandler(InAppPurchaseFragmentActivity activity,
			Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onResult(HttpActionResponse result) {
	}
}
