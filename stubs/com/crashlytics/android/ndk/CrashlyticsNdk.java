package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics native crash kit (not served): captures nothing.
 */
public class CrashlyticsNdk extends Kit {
}
