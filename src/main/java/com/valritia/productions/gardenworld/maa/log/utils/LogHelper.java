/*
 * Wraps android.util.Log's info, debug, error and warn calls behind one static switch,
 * enableDefaultLog. The switch is off by default, so all four methods write nothing and return -1
 * until it is set.
 */
package com.valritia.productions.gardenworld.maa.log.utils;

import android.util.Log;

/**
 * Utility class for log.<br>
 * 
 */

public class LogHelper {

    /**
     * Whether to enable default log output.
     */
    public static boolean enableDefaultLog = false;

    /**
     * Returned instead of Log's byte count, which is never negative.
     */
    private static final int RETURN_NOLOG = -1;

    public static int i(String tag, String msg) {
        // A null message becomes empty text before it reaches Log.
        msg = (msg == null) ? "" : msg;
        if (enableDefaultLog) {
            return Log.i(tag, msg);
        }
        return RETURN_NOLOG;
    }

    public static int d(String tag, String msg) {
        msg = (msg == null) ? "" : msg;
        if (enableDefaultLog) {
            return Log.d(tag, msg);
        }
        return RETURN_NOLOG;
    }

    public static int e(String tag, String msg) {
        msg = (msg == null) ? "" : msg;
        if (enableDefaultLog) {
            return Log.e(tag, msg);
        }
        return RETURN_NOLOG;
    }

    public static int w(String tag, String msg) {
        msg = (msg == null) ? "" : msg;
        if (enableDefaultLog) {
            return Log.w(tag, msg);
        }
        return RETURN_NOLOG;
    }
}
