// Stand-in for the ShareSDK (cn.sharesdk.framework), which no registry serves: a plain stand-in
// with only the members the app calls; nothing is shared outside the app.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context context;

    /** Called before each share; keeps the application context. */
    public static void initSDK(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
