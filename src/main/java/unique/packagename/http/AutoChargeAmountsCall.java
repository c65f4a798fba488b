package unique.packagename.http;

import org.a.a.h;

import unique.packagename.VippieApplication;
import unique.packagename.features.recharge.RechargeAmount;

public final class AutoChargeAmountsCall extends SoapCall {
	@Override
	public final String getEndpoint() {
		return "https://shop.example/wsOnlineShop.asmx";
	}

	@Override
	public final String getSoapAction() {
		return "http://www.vendor.example/GetAutoChargeAmounts";
	}

	@Override
	public final h buildEnvelope() {
		h rpc = new h("http://www.vendor.example/", "GetAutoChargeAmounts");
		// idClient is sent as the account username.
		rpc.b("idClient", VippieApplication.getSettings().getUsername());
		rpc.b("clientType", 32);
		return rpc;
	}

	/**
	 * Builds one RechargeAmount per entry. Each Amount must parse as a double, for example "10.50"
	 * becomes 10.5, or a NumberFormatException propagates.
	 */
	@Override
	public final Object parse(h soapObject) {
		RechargeAmount[] result = new RechargeAmount[soapObject.a()];
		for (int i = 0; i < soapObject.a(); ++i) {
			h backendRecharge = (h) soapObject.a(i);
			Double amount = Double.parseDouble(backendRecharge.a("Amount"));
			String description = backendRecharge.a("Description");
			result[i] = new RechargeAmount(amount, description);
		}
		return result;
	}
}
