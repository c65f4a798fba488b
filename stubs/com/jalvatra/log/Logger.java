/*
 * Stand-in for the SIP engine maker's logger (not served): the same calls as
 * com.jalvatra.logging.Logger, which writes to android.util.Log.
 */
package com.jalvatra.log;

public final class Logger extends com.jalvatra.logging.Logger {
}
