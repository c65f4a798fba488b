/*
 * Stand-in for the SIP engine maker's logger (not served): every call goes to the sink set by
 * setLogger, an AndroidLogger by default, which writes to android.util.Log.
 */
package com.jalvatra.logging;

import android.util.Log;

public class Logger {

    private static AndroidLogger logger = new AndroidLogger();

    protected Logger() {
    }

    public static void setLogger(AndroidLogger sink) {
        logger = sink;
    }

    public static void verbose(Object... args) { logger.write(Log.VERBOSE, args); }
    public static void trace(Object... args) { logger.write(Log.VERBOSE, args); }
    public static void logTrace(Object... args) { logger.write(Log.VERBOSE, args); }
    public static void d(Object... args) { logger.write(Log.DEBUG, args); }
    public static void debug(Object... args) { logger.write(Log.DEBUG, args); }
    public static void logDebug(Object... args) { logger.write(Log.DEBUG, args); }
    public static void log(Object... args) { logger.write(Log.DEBUG, args); }
    public static void logCall(Object... args) { logger.write(Log.DEBUG, args); }
    public static void logSaved(Object... args) { logger.write(Log.DEBUG, args); }
    public static void i(Object... args) { logger.write(Log.INFO, args); }
    public static void info(Object... args) { logger.write(Log.INFO, args); }
    public static void start(Object... args) { logger.write(Log.INFO, args); }
    public static void stop(Object... args) { logger.write(Log.INFO, args); }
    public static void warn(Object... args) { logger.write(Log.WARN, args); }
    public static void warning(Object... args) { logger.write(Log.WARN, args); }
    public static void logWarning(Object... args) { logger.write(Log.WARN, args); }
    public static void logNotSaved(Object... args) { logger.write(Log.WARN, args); }
    public static void logUnexpectedStatus(Object... args) { logger.write(Log.WARN, args); }
    public static void e(Object... args) { logger.write(Log.ERROR, args); }
    public static void error(Object... args) { logger.write(Log.ERROR, args); }
    public static void exception(Object... args) { logger.write(Log.ERROR, args); }
    public static void logError(Object... args) { logger.write(Log.ERROR, args); }
    public static void logException(Object... args) { logger.write(Log.ERROR, args); }
    public static void logParseError(Object... args) { logger.write(Log.ERROR, args); }

    /** android.util.Log writes at once: nothing is held back. */
    public static void flush() {
    }
}
