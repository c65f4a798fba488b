/*
 * Describes the SOAP call that fetches the auto-charge amounts offered to the current account. It
 * sends the account's username and a client type to the shop service, then turns each returned
 * item into a RechargeAmount.
 */
package unique.packagename.http;

import org.ksoap2.serialization.SoapObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.recharge.RechargeAmount;

public final class AutoChargeAmountsCall extends SoapCall {
	@Override
	public final String getEndpoint() {
		// shop_url is joined with no separator, so it must end with a slash.
		return VippieApplication.getSettings().getPreferenceStore().getSetting("shop_url").value + "wsOnlineShop.asmx";
	}

	@Override
	public final String getSoapAction() {
		return "http://www.vendor.example/GetAutoChargeAmounts";
	}

	@Override
	public final SoapObject buildEnvelope() {
		SoapObject rpc = new SoapObject("http://www.vendor.example/", "GetAutoChargeAmounts");
		rpc.addProperty("idClient", VippieApplication.getSettings().getUsername());
		rpc.addProperty("clientType", 32);
		return rpc;
	}

	@Override
	public final Object parse(SoapObject soapObject) {
		// Returns a RechargeAmount array typed as Object. Each child must be an object with a
		// numeric Amount, or the cast or the number parsing throws.
		RechargeAmount[] result = new RechargeAmount[soapObject.getPropertyCount()];
		for (int i = 0; i < soapObject.getPropertyCount(); ++i) {
			SoapObject backendRecharge = (SoapObject) soapObject.getProperty(i);
			Double amount = Double.parseDouble(backendRecharge.getPropertyAsString("Amount"));
			String description = backendRecharge.getPropertyAsString("Description");
			result[i] = new RechargeAmount(amount, description);
		}
		return result;
	}
}
