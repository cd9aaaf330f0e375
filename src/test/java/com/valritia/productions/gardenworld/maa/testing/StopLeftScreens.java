package com.valritia.productions.gardenworld.maa.testing;

import android.app.Activity;
import android.view.View;

import com.valritia.productions.gardenworld.maa.AppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Before each test sets up its application: stops the screens that earlier tests left open and
 * closes their windows, so that their timers (the banners of the main screen's tabs run on
 * java.util.Timer threads) and the answers still on their way touch nothing in this test.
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
            // Its window goes too, so that an answer arriving late lays out none of its views.
            View decor = activity.getWindow().peekDecorView();
            Object root = decor == null ? null : ReflectionHelpers.callInstanceMethod(decor, "getViewRootImpl");
            if (root != null) {
                try {
                    ReflectionHelpers.callInstanceMethod(root, "die", ClassParameter.from(boolean.class, true));
                } catch (RuntimeException e) {
                    // already gone
                }
            }
        }
        ReflectionHelpers.setField(manager, "activityStack", new Stack<Activity>());
        manager.setMainActivity(null);
    }
}
