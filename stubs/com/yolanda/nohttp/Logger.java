// Stand-in for the NoHttp SDK (com.yolanda.nohttp): its log, written to android.util.Log.
package com.yolanda.nohttp;

import android.util.Log;

public class Logger {
    private static final String TAG = "NoHttp";

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
