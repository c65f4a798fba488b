package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Stand-in for the Google Places geo data API (Play services, needs a device).
 */
public interface GeoDataApi {
	PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds);
}
