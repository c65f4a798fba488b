package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (Crashlytics/Fabric SDK, not served, reports to a remote host): starting
 * the kits does nothing.
 */
public final class Fabric {

	private Fabric() {
	}

	public static void with(Context context, Kit... kits) {
	}
}
