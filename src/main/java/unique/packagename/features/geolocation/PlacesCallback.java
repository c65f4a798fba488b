package unique.packagename.features.geolocation;

import java.util.List;

/**
 * Called on the main thread with the parsed places. The list is empty when fetching or parsing
 * fails.
 */
public interface PlacesCallback {
	public void onPlacesFetched(final List<PlaceResult> places);
}
