/*
 * One recharge choice: either a priced amount, or a description-only row when the amount is null,
 * which also copies the description into fallbackDescription.
 */
package unique.packagename.features.recharge;

import java.util.Locale;

public final class RechargeAmount {
	Double amount;
	String description;
	String fallbackDescription;

	public RechargeAmount(Double amount, String description) {
		if (amount != null) {
			this.amount = amount;
			this.description = description;
		} else {
			this.description = description;
			this.fallbackDescription = description;
		}
	}

	@Override
	public final String toString() {
		return String.format(Locale.US, "Amounts: %f|Description: %s",
				this.amount, this.description);
	}
}
