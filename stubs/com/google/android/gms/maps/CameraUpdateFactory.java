package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' CameraUpdateFactory (Play services, needs a device).
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(target, current.zoom);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return newCameraPosition(new CameraPosition(target, zoom));
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return position;
			}
		};
	}

	/**
	 * Centres the box and takes the largest zoom at which it fits in width x height less padding
	 * on each side.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
			final int height, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
				double west = Projection.worldX(bounds.southwest.longitude, 0);
				double east = Projection.worldX(bounds.northeast.longitude, 0);
				double north = Projection.worldY(bounds.northeast.latitude, 0);
				double south = Projection.worldY(bounds.southwest.latitude, 0);
				LatLng centre = new LatLng(Projection.latitude((north + south) / 2, 0),
						(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				double fitX = (width - 2.0 * padding) / Math.max(east - west, 1e-9);
				double fitY = (height - 2.0 * padding) / Math.max(south - north, 1e-9);
				double zoom = Math.log(Math.max(Math.min(fitX, fitY), 1e-9)) / Math.log(2);
				return new CameraPosition(centre, (float) Math.max(Projection.MIN_ZOOM,
						Math.min(Projection.MAX_ZOOM, zoom)));
			}
		};
	}
}
