package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's error type (sign-in service not served).
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
