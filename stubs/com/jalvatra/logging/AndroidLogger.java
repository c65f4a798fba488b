/*
 * Stand-in for the SIP engine maker's log sink (not served): writes to android.util.Log.
 */
package com.jalvatra.logging;

import android.util.Log;

public class AndroidLogger {

    private static final String TAG = "Yungo";

    /** Writes the arguments, joined by spaces, at the given android.util.Log priority. */
    public void write(int priority, Object... args) {
        StringBuilder message = new StringBuilder();
        Throwable error = null;
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                error = (Throwable) arg;
            }
            if (message.length() > 0) {
                message.append(' ');
            }
            message.append(arg);
        }
        if (error != null) {
            message.append('\n').append(Log.getStackTraceString(error));
        }
        Log.println(priority, TAG, message.toString());
    }
}
