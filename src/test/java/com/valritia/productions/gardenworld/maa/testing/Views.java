package com.valritia.productions.gardenworld.maa.testing;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Acting on views that the code reaches only through the layout: controls without an id (their
 * handler is the layout's android:onClick), found by the text they show; list rows by position.
 */
public final class Views {

    private Views() {
    }

    /** Taps the control that shows the text of the string resource, or the row that holds it. */
    public static void clickText(Activity activity, int text) {
        String wanted = activity.getString(text);
        View found = find(activity.getWindow().getDecorView(), wanted);
        if (found == null) {
            fail("no view shows " + wanted);
        }
        View target = found;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            ViewParent parent = target.getParent();
            target = (View) parent;
        }
        target.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a row of a list or grid, as its user does: its item click listener gets the row's view. */
    public static void clickRow(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }
}
