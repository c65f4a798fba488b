/*
 * Connects the recharge screen to the in-app billing service and drives purchases through it. The
 * connection object stores the service stub on connect and clears it on disconnect. Right after
 * connecting, it lists owned in-app items, hands each one to the activity and consumes it. Buy
 * requests go through a PurchaseIntentTask. Consumption runs on its own thread against whatever
 * service the connection last stored.
 */
package unique.packagename.features.recharge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

import org.json.JSONObject;

import com.android.vending.billing.IInAppBillingService;

public final class BillingHelper {
	final InAppPurchaseFragmentActivity activity;
	ServiceConnection serviceConnection;
	/**
	 * Null until the connection reports in, and null again after a disconnect; PurchaseIntentTask
	 * and consumePurchase both read it.
	 */
	public IInAppBillingService billingService;

	public BillingHelper(InAppPurchaseFragmentActivity activity) {
		this.activity = activity;
		
		this.serviceConnection = new ServiceConnection() {
			public final void onServiceDisconnected(ComponentName name) {
				billingService = null;
			}

			public final void onServiceConnected(ComponentName name,
					IBinder service) {
				final BillingHelper helper = BillingHelper.this;
				helper.billingService = IInAppBillingService.Stub.asInterface(service);

				try {
					// Purchases still owned are finalized and then consumed
					Bundle ownedItems = helper.billingService.getPurchases(3,
							helper.activity.getPackageName(), "inapp",
							(String) null);

					int response = ownedItems.getInt("RESPONSE_CODE");

					if (response == 0) {
						ArrayList<String> ownedSkus = ownedItems
								.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = ownedItems
								.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

						// Both lists come from one response and are read by the same index, so
						// entry i's data pairs with signature i. Any exception, such as a
						// malformed JSON entry, leaves the loop and skips the remaining items.
						for (int i = 0; i < ownedSkus.size(); ++i) {
							final String purchaseData = ownedSkus.get(i);
							final String signature = signatureList.get(i);

							// Finalizing runs on a separate thread and is not awaited before
							// consumption is requested.
							new Thread(new Runnable() {
								public final void run() {
									helper.activity.finalizePurchases(
											purchaseData, signature);
								}
							}).start();

							JSONObject jsonObject = new JSONObject(
									purchaseData);
							helper.consumePurchase(jsonObject
									.getString("purchaseToken"));
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		};
	}

	public final void retrieveBuyIntent(String productId) {
		new PurchaseIntentTask(activity).execute(new String[] { productId });
	}

	public final void consumePurchase(final String purchaseToken) {
		new Thread() {
			@Override
			public final void run() {
				try {
					billingService.consumePurchase(3, activity.getPackageName(),
							purchaseToken);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}.start();
	}

}
