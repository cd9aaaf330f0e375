package com.valritia.productions.gardenworld.maa.testing;

import android.app.Activity;

import com.valritia.productions.gardenworld.maa.AppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Before each test sets up its application: stops the screens that earlier tests left open, so that
 * their timers (the banners of the main screen's tabs run on java.util.Timer threads) post nothing
 * into this test's main looper.
 */
public class StopLeftScreens implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        AppManager manager = AppManager.getInstance();
        List<Activity> left = new ArrayList<Activity>(ReflectionHelpers.<Stack<Activity>>getField(manager, "activityStack"));
        if (manager.getMainActivity() != null && !left.contains(manager.getMainActivity())) {
            left.add(manager.getMainActivity());
        }
        for (Activity activity : left) {
            try {
                ReflectionHelpers.callInstanceMethod(activity, "onStop");
            } catch (RuntimeException e) {
                // a screen that was never started has nothing to stop
            }
        }
        ReflectionHelpers.setField(manager, "activityStack", new Stack<Activity>());
        manager.setMainActivity(null);
    }
}
