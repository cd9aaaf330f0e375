// Stand-in for the NoHttp SDK (com.yolanda.nohttp), which no registry serves: a small working
// replacement over HttpURLConnection, with only the members the app calls.
package com.yolanda.nohttp;

import android.content.Context;

public class NoHttp {
    /** Threads of a queue, as many requests run at once. */
    private static final int DEFAULT_THREAD_POOL_SIZE = 3;

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A new queue whose requests run on background threads and answer on the main thread.
     */
    public static RequestQueue newRequestQueue() {
        return new RequestQueue(DEFAULT_THREAD_POOL_SIZE);
    }
}
