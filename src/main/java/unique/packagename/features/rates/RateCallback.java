package unique.packagename.features.rates;

/**
 * Receives the RateLoader's result on the loader's worker thread.
 */
public interface RateCallback {
	void onResult(RateResult result);
}
