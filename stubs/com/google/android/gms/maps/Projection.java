package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' Projection (Play services, needs a device): Web Mercator, a world of
 * 256 x 2^zoom pixels, with the camera target at the centre of the map view.
 */
public final class Projection {

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	static double worldSize(float zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	static double worldX(double longitude, float zoom) {
		return (longitude + 180.0) / 360.0 * worldSize(zoom);
	}

	static double worldY(double latitude, float zoom) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
	}

	static double latitude(double worldY, float zoom) {
		double n = Math.PI * (1 - 2 * worldY / worldSize(zoom));
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	public Point toScreenLocation(LatLng location) {
		double x = worldX(location.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
		double y = worldY(location.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
		return new Point((int) Math.round(x + width / 2.0), (int) Math.round(y + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = worldX(camera.target.longitude, camera.zoom) + point.x - width / 2.0;
		double y = worldY(camera.target.latitude, camera.zoom) + point.y - height / 2.0;
		return new LatLng(latitude(y, camera.zoom), x / worldSize(camera.zoom) * 360.0 - 180.0);
	}
}
