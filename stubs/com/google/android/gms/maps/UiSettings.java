package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UI settings (Play services, needs a device): the stand-in map draws
 * no built-in buttons, so the setting is only kept.
 */
public final class UiSettings {

	boolean myLocationButtonEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
