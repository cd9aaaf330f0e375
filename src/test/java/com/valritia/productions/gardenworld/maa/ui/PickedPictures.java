package com.valritia.productions.gardenworld.maa.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

/**
 * Picking pictures of the phone's gallery (testing.Gallery) in the picture picker of these tests.
 */
final class PickedPictures {

    private PickedPictures() {
    }

    /** Taps the pictures at these positions in the open picker, then its 完成 button. */
    static void pick(ImgSingleCheckActivity picker, int... positions) {
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        AppTest.until("the gallery", () -> grid.getChildCount() > 0);
        for (int position : positions) {
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        button(picker.getWindow().getDecorView(), picker.getString(R.string.img_gridview_check_activity_text2)).performClick();
    }

    /** The button of the screen with that text. */
    static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
