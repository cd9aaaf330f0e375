/*
 * Checks the teaching drawings screen of the teaching menu, which setUp opens by logging in and
 * clicking the menu's game2 entry. The drawings sit in nested lists: the outer listview has a row
 * per theme, each row holds an inner listview of drawings, and each drawing row has a gridview of
 * pictures. drawing(index) waits for the first theme's inner list to show two rows and returns one
 * of them. Tests check labels, likes and visits against theme_item rows in Backend.store, and the
 * page counter of viewPagerActivity.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.back;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Teaching drawings of the teaching menu: the drawings of each theme, liking one, and swiping
 * through the pages of one (viewPagerActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class DidacticalOtherPictureActivityTest {

    /**
     * Opened afresh in setUp for every test.
     */
    private DidacticalOtherPictureActivity drawings;

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
        DidacticalGameActivity menu = Robolectric.buildActivity(DidacticalGameActivity.class).setup().get();
        menu.findViewById(R.id.game2).performClick();
        drawings = AppTest.next(menu, DidacticalOtherPictureActivity.class);
    }

    /** The row of a drawing of the first theme, as laid out on the screen. */
    private ViewGroup drawing(int index) {
        ListView themes = (ListView) drawings.findViewById(R.id.listview);
        // findViewById on the outer row searches only inside it, so the same id R.id.listview
        // finds the inner list of drawings, not the outer list.
        AppTest.until("the drawings", () -> themes.getChildCount() > 0
                && ((ViewGroup) themes.getChildAt(0).findViewById(R.id.listview)).getChildCount() == 2);
        // Looked up again on every call, so a call made after the list reloads, as at the end of
        // the last test, sees the new rows.
        return (ViewGroup) ((ViewGroup) themes.getChildAt(0).findViewById(R.id.listview)).getChildAt(index);
    }

    @Test
    public void drawingsOfEachThemeAreShown() {
        ListView themes = (ListView) drawings.findViewById(R.id.listview);
        assertEquals("教学范画", text(drawings, R.id.tvTitle));
        ViewGroup first = drawing(0);
        assertEquals("春天", ((TextView) themes.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("美丽的花", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("浏览:22", ((TextView) first.findViewById(R.id.liulan)).getText().toString());
        assertEquals("赞:6", ((TextView) first.findViewById(R.id.zan)).getText().toString());
        // The first drawing shows two pictures in its grid.
        assertEquals(2, ((ViewGroup) first.findViewById(R.id.gridview)).getChildCount());
        assertEquals("小树发芽", ((TextView) drawing(1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void likingADrawing() {
        TextView zan = (TextView) drawing(0).findViewById(R.id.zan);
        // The first drawing is theme_item 8602; a click raises its likes from 6 to 7, on screen
        // and in the store.
        zan.performClick();
        AppTest.until("the like", () -> "赞:7".equals(zan.getText().toString()));
        assertEquals(7, Backend.store().find("theme_item", "id", "8602").getIntValue("likes"));
    }

    @Test
    public void aPictureOpensThePagesOfItsDrawing() {
        ((ViewGroup) drawing(0).findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.img).performClick();
        viewPagerActivity pages = AppTest.next(drawings, viewPagerActivity.class);

        assertEquals("范画详情", text(pages, R.id.tvTitle));
        // The counter reads current page over total pages, starting on the first of two.
        assertEquals("1/2", text(pages, R.id.text));
        AppTest.until("the view", () -> "浏览成功".equals(toast()));
        // Opening the pages raises 8602's visits from 22 to 23; the test also pins 8606's count at
        // 9.
        assertEquals(23, Backend.store().find("theme_item", "id", "8602").getIntValue("visitors"));
        assertEquals(9, Backend.store().find("theme_item", "id", "8606").getIntValue("visitors"));

        ((ViewPager) pages.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Moving the pager to item 1 shows 2/2, so the counter is the item index plus one.
        assertEquals("2/2", text(pages, R.id.text));

        // back: the drawings are loaded again with the new count
        back(pages);
        // The pages' result is handed back by hand; the drawings then load again and the first
        // must show 浏览:23.
        shadowOf(drawings).receiveResult(pages.getIntent(), shadowOf(pages).getResultCode(), shadowOf(pages).getResultIntent());
        AppTest.until("the new count", () -> "浏览:23".equals(((TextView) drawing(0).findViewById(R.id.liulan)).getText().toString()));
    }
}
