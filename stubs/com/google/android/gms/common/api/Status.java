package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services call status (Play services, needs a device).
 */
public final class Status {

	public static final int SUCCESS = 0;
	public static final int NETWORK_ERROR = 7;

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode == SUCCESS;
	}
}
