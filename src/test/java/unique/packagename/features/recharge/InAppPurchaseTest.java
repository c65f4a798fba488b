package unique.packagename.features.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import betlic.fortis.yungo.R;
import com.android.vending.billing.InAppBillingStandIn;
import unique.packagename.SipTestSupport;
import unique.packagename.http.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

	@Rule
	public final BackendRule server = new BackendRule();

	private final InAppBillingStandIn billing = new InAppBillingStandIn();

	private void bindBilling() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
	}

	/**
	 * The recharge screen shows the server's balance and lists the shop's amounts; a tapped
	 * amount reaches the store's billing, which stays unpaid, and the screen says nothing was charged.
	 */
	@Test
	public void amountsListedAndTappedPurchaseStaysUnpaid() throws Exception {
		server.signUp("GB", "44", "7700900300");
		bindBilling();
		InAppPurchaseFragmentActivity shop = Robolectric.buildActivity(InAppPurchaseFragmentActivity.class).setup().get();
		TextView balance = (TextView) shop.findViewById(R.id.recharge_balance);
		SipTestSupport.waitFor(() -> "\u20ac0.00".equals(balance.getText().toString()) && shop.rechargeList.getChildCount() == 3);
		assertEquals("\u20ac10", ((TextView) shop.rechargeList.getChildAt(1).findViewById(R.id.recharge_row_value)).getText().toString());

		shop.rechargeList.getChildAt(1).performClick();
		SipTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(shop.getString(R.string.billing_not_supported_message),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertNull(shadowOf(shop).getNextStartedActivityForResult());
		assertEquals("\u20ac0.00", balance.getText().toString());
	}

	/** Without the store's billing service, buying says that the store cannot be reached. */
	@Test
	public void purchaseWithoutBillingServiceSaysStoreUnreachable() throws Exception {
		server.signUp("GB", "44", "7700900301");
		InAppPurchaseFragmentActivity shop = Robolectric.buildActivity(InAppPurchaseFragmentActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertNull(shop.billingService.billingService);

		new PurchaseIntentTask(shop).onPostExecute("betlic.fortis.yungo.recharge.5");
		ShadowLooper.idleMainLooper();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(shop.getString(R.string.billing_cannot_connect_title),
				shadowOf((android.app.AlertDialog) dialog).getTitle().toString());
		assertNull(shadowOf(shop).getNextStartedActivityForResult());
	}
}
