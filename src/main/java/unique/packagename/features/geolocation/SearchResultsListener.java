package unique.packagename.features.geolocation;

import android.location.Location;

/**
 * Gets every location fix GeolocationReceiver receives.
 */
public interface SearchResultsListener {
	void onLocationUpdate(Location location);
}
