package io.fabric.sdk.android;

/**
 * Stand-in for a Fabric kit (Crashlytics/Fabric SDK, not served): a marker for what Fabric.with
 * is given.
 */
public abstract class Kit {
}
