/*
 * Runs the payment-id HTTP action for PurchaseIntentTask, which calls it synchronously and reads
 * the response directly, so the asynchronous result hook does nothing.
 */
package unique.packagename.features.recharge;

import android.content.Context;

import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;

final class GooglePaymentIdCallback extends HttpActionTask {
	final BillingHelper helper;

	public GooglePaymentIdCallback(BillingHelper helper, Context context) {
		super(context);
		this.helper = helper;
	}

	@Override
	public final void onResult(HttpActionResponse result) {
	}
}
