/*
 * One rate entry, whose text RateSpinnerAdapter shows in place of a country.
 */
package unique.packagename.features.recharge;

public final class RateItem {
	public String text;
}
