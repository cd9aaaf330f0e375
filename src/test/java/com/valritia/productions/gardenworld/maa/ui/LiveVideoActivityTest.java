/*
 * Tests the live-video category grid reached from the garden tab. categories() logs in, taps the
 * ll_live entry and waits until the grid has rows, and the list and detail tests start from it as
 * well. One test checks the two categories and that opening the screen writes a read_mark record
 * for the sjzb tag to the backend store. The other checks that tapping a category passes its id on
 * as cateid.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The categories of the live videos (直播), from the garden tab. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Logs in and opens the live videos from the garden tab; waits for the categories. */
    static LiveVideoActivity categories() {
        MainActivity main = AppTest.login("13800000001", "123456");
        LibraryAndVideoScreens.openGardenEntry(main, R.id.ll_live);
        LiveVideoActivity live = AppTest.next(main, LiveVideoActivity.class);
        GridView grid = (GridView) live.findViewById(R.id.gridview);
        // rows() counts the adapter's items, so this waits until the categories have been loaded,
        // not merely until the grid exists.
        AppTest.until("the categories", () -> rows(grid) > 0);
        return live;
    }

    @Test
    public void showsTheCategoriesAndClearsTheDot() {
        LiveVideoActivity live = categories();
        GridView grid = (GridView) live.findViewById(R.id.gridview);
        assertEquals("直播分类", text(live, R.id.tvTitle));
        assertEquals(2, rows(grid));
        // Each row view is built fresh from the adapter with getView, not read from the grid's
        // laid-out children.
        assertEquals("亲子课堂", text(grid.getAdapter().getView(0, null, grid), R.id.textview));
        assertEquals("园所直播", text(grid.getAdapter().getView(1, null, grid), R.id.textview));
        // the red dot of the live videos is cleared for the user
        AppTest.until("the dot", () -> Backend.store().find("read_mark", "tag", "sjzb") != null);
        // The mark is written by a request, so the record is awaited first and its acc_id is
        // checked afterwards.
        assertEquals("1001", Backend.store().find("read_mark", "tag", "sjzb").getString("acc_id"));
    }

    @Test
    public void aCategoryOpensItsVideos() {
        LiveVideoActivity live = categories();
        // Position 1 is the second category, and its id must arrive in the cateid extra of the
        // list screen.
        Views.clickRow((GridView) live.findViewById(R.id.gridview), 1);
        LiveVideoListActivity list = AppTest.next(live, LiveVideoListActivity.class);
        assertEquals("8902", list.getIntent().getStringExtra("cateid"));
    }
}
