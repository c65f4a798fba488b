package unique.packagename.features.rates;

import java.util.ArrayList;

/**
 * Call and SMS rates parsed from one rates reply; both lists are empty after a failed request.
 */
public final class RateResult {
	public final ArrayList<RateItem> callRates = new ArrayList<RateItem>();
	public final ArrayList<RateItem> smsRates = new ArrayList<RateItem>();
}
