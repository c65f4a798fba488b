/*
 * Lazily creates one process-wide FeatureProvider. Its constructor builds the balance handler,
 * rate checker and geolocation receiver once, and the getters return those same objects from then
 * on. getInstance and release both lock on the class, so creating and resetting the instance do
 * not interleave. After release, the next getInstance builds a fresh set of feature objects.
 */
package unique.packagename.features;

import unique.packagename.features.balance.BalanceManager;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.geolocation.GeolocationReceiver;
import unique.packagename.features.rate.RateChecker;
import unique.packagename.features.rate.ResellerRateChecker;
import unique.packagename.features.token.Token;

public class FeatureRegistry implements FeatureProvider{
	private static FeatureProvider instance = null;

	private IBalanceHandler balanceHandler;
	/**
	 * Holds the RateChecker that getRateChecker returns.
	 */
	private RateChecker payments;
	private Token token;
	private GeolocationReceiver geolocation;

	public static FeatureProvider getInstance() {
		synchronized(FeatureRegistry.class) {
			if (instance == null) {
				instance = new FeatureRegistry();
			}
		}
		return instance;
	}
	
	/**
	 * Forgets the registry once the application has torn it down (onTerminate); the next
	 * getInstance builds a new one.
	 */
	public static synchronized void release() {
		instance = null;
	}

	/**
	 * Private, so each registry comes only from getInstance, and every getter caller shares these
	 * objects until release.
	 */
	private FeatureRegistry() {
		balanceHandler = new BalanceManager();
		payments = new ResellerRateChecker();
		token = null;
		geolocation = new GeolocationReceiver();
	}

	@Override
	public final GeolocationReceiver getGeolocationReceiver() {
		return geolocation;
	}

	@Override
	public final IBalanceHandler getBalanceHandler() {
		return balanceHandler;
	}

	@Override
	public final RateChecker getRateChecker() {
		return payments;
	}
}
