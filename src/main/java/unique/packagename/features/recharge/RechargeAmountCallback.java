/*
 * Fetches the recharge amounts through the SOAP task and fills the activity's recharge list with
 * them. The same call object builds the request and parses the reply into RechargeAmount entries.
 * On success, a new RechargeListAdapter replaces the list's adapter; on any other code, only a log
 * entry is made.
 */
package unique.packagename.features.recharge;

import android.content.Context;

import java.util.Arrays;

import com.jalvatra.logging.Logger;
import unique.packagename.http.AutoChargeAmountsCall;
import unique.packagename.http.SoapCall;
import unique.packagename.http.SoapResult;
import unique.packagename.http.XmlRpcTask;

final class RechargeAmountCallback extends XmlRpcTask {
	final InAppPurchaseFragmentActivity activity;
	private SoapCall parser = new AutoChargeAmountsCall();

	public RechargeAmountCallback(InAppPurchaseFragmentActivity activity,
			Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onResult(SoapResult result) {
		if (result.code == SoapResult.OK) {
			RechargeAmount amounts[] = (RechargeAmount[]) parser
					.parse(result.response);

			StringBuilder sb = new StringBuilder();
			sb.append("GetRechargeAmountListSoapRequest: Response status: ");
			sb.append("OK");
			sb.append(" : %s");

			String.format(sb.toString(), Arrays.toString(amounts));

			Logger.log();
			RechargeListAdapter rechargeListAdapter = new RechargeListAdapter(
					activity, activity, amounts);
			// Setting a fresh adapter replaces any rows shown before.
			activity.rechargeList.setAdapter(rechargeListAdapter);
		} else {
			Logger.log();
		}
	}

	@Override
	public final SoapCall createRequest() {
		return parser;
	}

}
