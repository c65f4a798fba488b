package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' map-ready callback (Play services, needs a device).
 */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
