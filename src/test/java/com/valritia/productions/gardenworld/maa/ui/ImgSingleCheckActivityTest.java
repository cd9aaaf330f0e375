/*
 * open() logs in and builds the picker with the already chosen paths passed as the selectedList
 * extra, and click() fires the grid's item listener with a row view from the adapter. The first
 * test picks the third of three gallery pictures, sees its tick shown, and calls sendfiles
 * directly. It expects the screen to finish with RESULT_OK and only that path in "files". The
 * second test starts with the first picture chosen and shows that a second pick is refused with a
 * toast. It then unticks the first, picks another and gets only that one back.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Gallery;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Picking one picture from the phone's gallery (ImgSingleCheckActivity), opened as the growth record
 * screens open it: with the pictures already chosen as "selectedList".
 */
@RunWith(RobolectricTestRunner.class)
public class ImgSingleCheckActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void pickOnePicture() throws Exception {
        // The pictures are put in the gallery before the picker opens, and the test takes the
        // grid's positions to follow this list's order.
        List<String> gallery = Gallery.pictures(3);
        ImgSingleCheckActivity picker = open(new ArrayList<String>());
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        click(grid, 2);
        // A freshly built row shows the tick, so the selection is kept by the adapter and not only
        // by the row view that was clicked.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.image2).getVisibility());
        // The send handler is called directly with a null view instead of pressing a button.
        picker.sendfiles(null);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(gallery.subList(2, 3), shadowOf(picker).getResultIntent().getStringArrayListExtra("files"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void secondPictureIsRefusedUntilTheFirstIsUnticked() throws Exception {
        List<String> gallery = Gallery.pictures(3);
        // Copied into an ArrayList, the type putStringArrayListExtra needs.
        ArrayList<String> chosen = new ArrayList<String>(gallery.subList(0, 1));
        ImgSingleCheckActivity picker = open(chosen);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        // The preselected path is shown ticked at position 0.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.image2).getVisibility());
        click(grid, 1);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());

        // Unticking position 0 frees the single slot, so the pick of position 1 that follows is
        // accepted.
        click(grid, 0);
        click(grid, 1);
        picker.sendfiles(null);
        // Only position 1 comes back; the unticked picture has been dropped from the result.
        assertEquals(gallery.subList(1, 2), shadowOf(picker).getResultIntent().getStringArrayListExtra("files"));
    }

    private static ImgSingleCheckActivity open(ArrayList<String> selected) {
        // Logs in first, so the picker starts with an account already logged in.
        AppTest.login("13800000001", "123456");
        Intent intent = new Intent().putStringArrayListExtra("selectedList", selected);
        return Robolectric.buildActivity(ImgSingleCheckActivity.class, intent).setup().get();
    }

    private static void click(GridView grid, int position) {
        // The row view is passed along with the position, and the position is also used as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}
