package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for Google Maps' BitmapDescriptor (Play services, needs a device): a marker icon given
 * as a bitmap or as a drawable resource, decoded when the map draws it.
 */
public final class BitmapDescriptor {

	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	Bitmap getBitmap(Context context) {
		return bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), resourceId);
	}
}
