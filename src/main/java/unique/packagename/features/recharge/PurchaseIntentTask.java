/*
 * Opens the store's purchase screen for one product. In the background it asks the server for a
 * transaction id through a synchronous payment-id call. Back on the main thread it requests a buy
 * intent carrying that id as the developer payload and launches it with request code 1001. A
 * failed id lookup still lets the purchase go ahead, with the id left at -1.
 */
package unique.packagename.features.recharge;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.jalvatra.logging.Logger;
import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;

public final class PurchaseIntentTask extends AsyncTask {
	final InAppPurchaseFragmentActivity activity;
	/**
	 * Set by fetchTransactionId before onPostExecute reads it; stays -1 if the server gave no
	 * usable id.
	 */
	long transactionId = -1;

	protected PurchaseIntentTask(InAppPurchaseFragmentActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return fetchTransactionId((String[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		final String sku = (String) result;
		super.onPostExecute(sku);
		try {
			// The payload is the id as text: a lookup returning 42 sends "42", and a failed one
			// sends "-1".
			Bundle buyIntentBundle = activity.billingService.billingService.getBuyIntent(
					3, activity.getPackageName(), sku, "inapp", transactionId
							+ "");
			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");

			activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
					1001, new Intent(), Integer.valueOf(0), Integer
							.valueOf(0), Integer.valueOf(0));
		} catch (Exception e) {
			// No purchase screen opens: a missing BUY_INTENT says billing is not supported, a
			// missing service that it cannot connect.
			e.printStackTrace();
			activity.showDialog(activity.billingService.billingService == null ? 1 : 2);
		}
	}

	private String fetchTransactionId(String... params) {
		try {
			BillingHelper billingHelper = activity.billingService;
			GooglePaymentIdCallback googlePaymentIdTask = new GooglePaymentIdCallback(
					billingHelper, billingHelper.activity);
			HttpActionResponse googleIDPaymentResult = googlePaymentIdTask
					.executeSync(HttpAction.GooglePaymentId);

			if (!HttpActionResponse.Status.OK.equals(googleIDPaymentResult
					.getStatus())) {
				Logger.logError();
				throw new RemoteException();
			}

			String[] parameters = googleIDPaymentResult.getValues();
			// Exactly one value must come back; an empty or longer array is handled like a failed
			// call.
			if (parameters != null && parameters.length == 1) {
				final long transactionId = Long.parseLong(parameters[0]);
				final String message = "BillingService.GetPurchaseInformation Received unique transactionId: %d from remote server";
				String.format(message, Long.valueOf(transactionId));
				Logger.log();
				this.transactionId = transactionId;
				return params[0];
			} else {
				Logger.logError();
				throw new RemoteException();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			// Returning the product id even on failure keeps the purchase flow going in
			// onPostExecute.
			return params[0];
		}
	}
}
