package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (Play services, needs a device). It keeps its markers, camera
 * and map type, draws the markers (no map tiles) in the view of its SupportMapFragment, and calls
 * the listeners the app sets: a tap on a marker (or on it again, once its info window shows), a
 * tap or long press elsewhere, and the device's last known location while the my-location layer is
 * on. Camera moves take effect at once; an animation's callback finishes right after.
 */
public final class GoogleMap implements Marker.Owner {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final Context context;
	private final View view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), Projection.MIN_ZOOM);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMyLocationChangeListener myLocationChangeListener;

	GoogleMap(Context context) {
		this.context = context;
		this.view = new MapView(context);
	}

	View getView() {
		return view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	@Override
	public void onMarkerChanged(Marker marker) {
		view.invalidate();
	}

	@Override
	public void onMarkerRemoved(Marker marker) {
		markers.remove(marker);
		view.invalidate();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, view.getWidth(), view.getHeight());
		view.invalidate();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, 0, callback);
	}

	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
		view.invalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
		reportMyLocation();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		reportMyLocation();
	}

	/** The device's last known location while the my-location layer is on, else null. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	private void reportMyLocation() {
		final Location location = getMyLocation();
		final OnMyLocationChangeListener listener = myLocationChangeListener;
		if (location != null && listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (myLocationChangeListener == listener) {
						listener.onMyLocationChange(location);
					}
				}
			});
		}
	}

	Marker markerAt(float x, float y) {
		Projection projection = getProjection();
		float reach = 24 * context.getResources().getDisplayMetrics().density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Point p = projection.toScreenLocation(markers.get(i).getPosition());
			if (Math.abs(p.x - x) <= reach && y <= p.y + reach / 2 && y >= p.y - 2 * reach) {
				return markers.get(i);
			}
		}
		return null;
	}

	void onTap(float x, float y) {
		Marker marker = markerAt(x, y);
		if (marker == null) {
			if (mapClickListener != null) {
				mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
			}
		} else if (marker.isInfoWindowShown() && infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		} else if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			// default handling: open the info window and centre the marker
			marker.showInfoWindow();
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		}
	}

	void onLongPress(float x, float y) {
		if (mapLongClickListener != null && markerAt(x, y) == null) {
			mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
		}
	}

	/** Draws the markers and their open info windows over a plain background. */
	private final class MapView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final GestureDetector gestures;

		MapView(Context context) {
			super(context);
			gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					onTap(e.getX(), e.getY());
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					GoogleMap.this.onLongPress(e.getX(), e.getY());
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return gestures.onTouchEvent(event);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(mapType == MAP_TYPE_NORMAL ? Color.rgb(229, 227, 223) : Color.rgb(96, 112, 88));
			Projection projection = getProjection();
			paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
			for (Marker marker : markers) {
				Point p = projection.toScreenLocation(marker.getPosition());
				Bitmap icon = marker.getIconBitmap(getContext());
				if (icon != null) {
					canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
				} else {
					paint.setColor(Color.RED);
					canvas.drawCircle(p.x, p.y - 12, 10, paint);
				}
				if (marker.isInfoWindowShown() && marker.getTitle() != null) {
					paint.setColor(Color.BLACK);
					canvas.drawText(marker.getTitle(), p.x, p.y - 40, paint);
					if (marker.getSnippet() != null) {
						canvas.drawText(marker.getSnippet(), p.x, p.y - 40 + paint.getTextSize(), paint);
					}
				}
			}
		}
	}
}
