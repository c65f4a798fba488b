/*
 * Receives the RateInfo built from each successful rate check.
 */
package unique.packagename.features.rate;

/**
 * Rate listener
 *
 */
public interface RateListener {
    public void onRateInfo(final RateInfo info);
}
