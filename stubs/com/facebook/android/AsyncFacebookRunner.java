package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's asynchronous request runner (sign-in service not served): it
 * only holds the Facebook object it serves.
 */
public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}
}
