/*
 * Exposes the geolocation receiver, balance handler and rate checker on top of whatever Features
 * itself declares.
 */
package unique.packagename.features;

import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.geolocation.GeolocationReceiver;
import unique.packagename.features.rate.RateChecker;

public interface FeatureProvider extends Features {
	GeolocationReceiver getGeolocationReceiver();
	IBalanceHandler getBalanceHandler();
	RateChecker getRateChecker();
}
