package com.google.android.gms.location.places;

import android.net.Uri;

/**
 * Stand-in for a Google Places place (Play services, needs a device).
 */
public interface Place {
	CharSequence getName();

	Uri getWebsiteUri();
}
