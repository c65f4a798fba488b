package unique.packagename.features.rates;

/**
 * One row of the rates table: the destination and its formatted price.
 */
public final class RateItem {
	public final String destination;
	public final String rate;

	public RateItem(String destination, String rate) {
		this.destination = destination;
		this.rate = rate;
	}
}
