package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (not served, reports to a remote host): user tags are accepted and
 * nothing is reported.
 */
public class Crashlytics extends Kit {

	public static void setUserIdentifier(String identifier) {
	}

	public static void setUserName(String name) {
	}
}
