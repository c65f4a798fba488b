package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's billing service (not on these machines). It answers unpaid: the user
 * owns nothing, so there is nothing to consume, and no purchase screen can be had (getBuyIntent
 * answers BILLING_UNAVAILABLE, with no BUY_INTENT). The start command's host and the tests bind it
 * for the app's bind intent with Robolectric's
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent, as the system would bind it.
 */
public final class InAppBillingStandIn extends IInAppBillingService.Stub {

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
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
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}
}
