package com.valritia.productions.gardenworld.maa.testing;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.WindowManagerGlobal;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.nohttp.CallServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Before each test sets up its application: stops and destroys the screens that earlier tests left
 * open, closes their windows and waits for their requests, so that their timers (the banners of the
 * main screen's tabs and the recording screens' blinking button run on java.util.Timer threads, which
 * the screens cancel when they stop or are destroyed) and the answers still on their way touch nothing
 * in this test. A blink that such a timer starts runs its whole second-long animation within one turn
 * of the looper, moving on the clock by which this test's players and countdowns run.
 */
public class StopLeftScreens implements TestEnvironmentLifecyclePlugin {

    /** The window manager of the test that runs next: Robolectric gives each test a new one. */
    private static WindowManagerGlobal windows;

    @Override
    public void onSetupApplicationState() {
        AppManager manager = AppManager.getInstance();
        List<Activity> left = new ArrayList<Activity>(ReflectionHelpers.<Stack<Activity>>getField(manager, "activityStack"));
        if (manager.getMainActivity() != null && !left.contains(manager.getMainActivity())) {
            left.add(manager.getMainActivity());
        }
        for (Activity activity : left) {
            for (String step : new String[] { "onStop", "onDestroy" }) {
                try {
                    ReflectionHelpers.callInstanceMethod(activity, step);
                } catch (RuntimeException e) {
                    // a screen that was never started has nothing to stop or destroy
                }
            }
        }
        // The windows go too, dialogs and screens that AppManager does not hold as well, so that an
        // answer arriving late lays out none of their views.
        if (windows != null) {
            for (Object root : new ArrayList<Object>(ReflectionHelpers.<List<Object>>getField(windows, "mRoots"))) {
                try {
                    ReflectionHelpers.callInstanceMethod(root, "die", ClassParameter.from(boolean.class, true));
                } catch (RuntimeException e) {
                    // already gone
                }
            }
        }
        windows = WindowManagerGlobal.getInstance();
        ReflectionHelpers.setField(manager, "activityStack", new Stack<Activity>());
        manager.setMainActivity(null);
        awaitRequests();
    }

    /**
     * Waits, ten seconds at most, for the requests still on their way. Their answers reach the main
     * looper, whose queue Robolectric empties now; but one that came later ran while Robolectric set
     * up this test's application, before that application existed, and failed there.
     */
    private static void awaitRequests() {
        List<ThreadPoolExecutor> pools = new ArrayList<ThreadPoolExecutor>();
        pools.add(ReflectionHelpers.<ThreadPoolExecutor>getField(HttpClientUtil.getClient(), "threadPool"));
        pools.add((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
        CallServer server = ReflectionHelpers.getStaticField(CallServer.class, "callServer");
        if (server != null) {
            pools.add(ReflectionHelpers.<ThreadPoolExecutor>getField(ReflectionHelpers.getField(server, "requestQueue"), "executor"));
        }
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (busy(pools) || ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null)) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean busy(List<ThreadPoolExecutor> pools) {
        for (ThreadPoolExecutor pool : pools) {
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
