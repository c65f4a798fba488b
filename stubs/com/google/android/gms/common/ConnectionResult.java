package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult (Play services, needs a device): the outcome code
 * of a connection.
 */
public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
