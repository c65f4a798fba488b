package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;

/**
 * Stand-in for the Google Places entry point (Play services, needs a device). Place details come
 * from Google's servers, which these machines cannot reach: every lookup answers a network error
 * with no places.
 */
public final class Places {

	public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
	public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");

	public static final GeoDataApi GeoDataApi = new GeoDataApi() {
		@Override
		public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
			return new PendingResult<PlaceBuffer>(new PlaceBuffer(new Status(Status.NETWORK_ERROR),
					Collections.<Place>emptyList()));
		}
	};

	private Places() {
	}
}
