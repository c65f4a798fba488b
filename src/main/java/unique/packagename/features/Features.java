package unique.packagename.features;

import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.geolocation.GeolocationReceiver;
import unique.packagename.features.rate.RateChecker;

/**
 * The feature objects as VippieApplication.getFeatures() hands them out: balance, call rates and
 * the geolocation receiver. FeatureRegistry holds the single instances.
 */
public interface Features {
	GeolocationReceiver getGeolocationReceiver();
	IBalanceHandler getBalanceHandler();
	RateChecker getRateChecker();
}
