/*
 * Serializable copy of a marker's latitude, longitude and title, held apart from the live map
 * Marker.
 */
package unique.packagename.features.geolocation;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

public final class LocationMarker implements Serializable {

	double latitude;

	double longitude;
	String title;

	private LocationMarker(final LatLng posLoc, String title) {
		this(posLoc.longitude, posLoc.latitude, title);
	}

	public LocationMarker(Marker marker) {
		this(marker.getPosition(), marker.getTitle());
	}

	/**
	 * Takes longitude before latitude, the reverse of LatLng's order; the LatLng constructor above
	 * passes the values in this order.
	 */
	public LocationMarker(double longitude, double latitude, String title) {
		super();
		this.longitude = longitude;
		this.latitude = latitude;
		this.title = title;
	}
}
