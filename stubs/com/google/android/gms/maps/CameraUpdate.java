package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Maps' CameraUpdate (Play services, needs a device): a change of the camera,
 * worked out from the current position and the map view's size.
 */
public abstract class CameraUpdate {

	abstract CameraPosition apply(CameraPosition current, int width, int height);
}
