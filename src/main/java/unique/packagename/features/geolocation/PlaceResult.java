/*
 * One place parsed from a places search response: id, name, vicinity, icon URL, url and
 * coordinates.
 */
package unique.packagename.features.geolocation;

import com.google.android.gms.maps.model.LatLng;

public final class PlaceResult {

	String icon;
	LatLng location;
	String name;
	String placeId;
	String url;
	String vicinity;

}
