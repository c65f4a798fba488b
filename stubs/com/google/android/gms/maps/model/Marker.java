package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for a Google Maps marker (Play services, needs a device): its position, title, snippet,
 * tag and whether its info window shows; it tells its map (the stand-in GoogleMap) to redraw on
 * change and to drop it on remove().
 */
public final class Marker {

	/** What the map that holds a marker does for it. */
	public interface Owner {
		void onMarkerChanged(Marker marker);

		void onMarkerRemoved(Marker marker);
	}

	private final Owner owner;
	private LatLng position;
	private String title;
	private String snippet;
	private Object tag;
	private boolean infoWindowShown;
	private final BitmapDescriptor icon;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		owner.onMarkerChanged(this);
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
		owner.onMarkerChanged(this);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		owner.onMarkerChanged(this);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		owner.onMarkerChanged(this);
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		owner.onMarkerRemoved(this);
	}

	/** The icon to draw, or null for the default pin. */
	public Bitmap getIconBitmap(Context context) {
		return icon == null ? null : icon.getBitmap(context);
	}
}
