// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: a plain stand-in
// with only the members the app calls; it reaches no push server, so no client id or message arrives.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static PushManager instance;

    private Context context;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Starts the push service: here it only keeps the application context. */
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        Log.i("PushManager", "push stand-in: no push server");
    }
}
