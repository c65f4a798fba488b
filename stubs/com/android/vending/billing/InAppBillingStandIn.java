package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's billing service (not on these machines). It answers unpaid: the user
 * owns nothing and no purchase screen can be had (getBuyIntent answers BILLING_UNAVAILABLE, with
 * no BUY_INTENT). Only a test's own call to {@link #addOwnedPurchase} makes a purchase owned; it is
 * then listed by getPurchases until consumed. A test binds it for the app's bind intent with
 * Robolectric's ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
public final class InAppBillingStandIn extends IInAppBillingService.Stub {

	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private final ArrayList<String> purchaseData = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();

	/** For tests only: a purchase (its JSON data, with "purchaseToken") the user now owns. */
	public synchronized void addOwnedPurchase(String data, String signature) {
		purchaseData.add(data);
		signatures.add(signature);
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName,
			String purchaseToken) {
		int i = indexOf(purchaseToken);
		if (i < 0) {
			return RESULT_ITEM_NOT_OWNED;
		}
		purchaseData.remove(i);
		signatures.remove(i);
		return RESULT_OK;
	}

	/** For tests: whether a purchase with this token is still owned (not consumed). */
	public synchronized boolean isOwned(String purchaseToken) {
		return indexOf(purchaseToken) >= 0;
	}

	private int indexOf(String purchaseToken) {
		for (int i = 0; i < purchaseData.size(); i++) {
			try {
				if (new JSONObject(purchaseData.get(i)).optString("purchaseToken").equals(purchaseToken)) {
					return i;
				}
			} catch (JSONException e) {
				// not a purchase with a token: cannot be the one asked for
			}
		}
		return -1;
	}
}
