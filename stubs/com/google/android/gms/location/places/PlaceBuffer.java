package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * Stand-in for a Google Places result buffer (Play services, needs a device): the places found and
 * the status of the lookup.
 */
public final class PlaceBuffer {

	private final Status status;
	private final List<Place> places;

	public PlaceBuffer(Status status, List<Place> places) {
		this.status = status;
		this.places = places;
	}

	public Status getStatus() {
		return status;
	}

	public int getCount() {
		return places.size();
	}

	public Place get(int index) {
		return places.get(index);
	}

	public void release() {
	}
}
