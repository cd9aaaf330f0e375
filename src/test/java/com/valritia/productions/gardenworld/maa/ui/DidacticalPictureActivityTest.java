/*
 * Checks DidacticalPictureActivity, built directly after login, which shows themes in listview1
 * and the first theme's drawings in listview2. setUp waits for the drawings before each test. The
 * tests cover labels, a drawing whose source list is empty, liking, and opening
 * DidacticalPictureDetailActivity, each checked against theme_item rows in Backend.store.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Teaching drawings with the themes beside them, and the pages of one drawing
 * (DidacticalPictureDetailActivity). Nothing in the app starts it: it is reached by intent only.
 */
@RunWith(RobolectricTestRunner.class)
public class DidacticalPictureActivityTest {

    /**
     * Built in setUp for each test; list is its drawings list, already holding rows when a test
     * starts.
     */
    private DidacticalPictureActivity drawings;
    private ListView list;

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
        drawings = Robolectric.buildActivity(DidacticalPictureActivity.class).setup().get();
        list = (ListView) drawings.findViewById(R.id.listview2);
        AppTest.until("the drawings", () -> rows(list) > 0);
    }

    @Test
    public void theDrawingsOfTheFirstThemeAreShown() {
        ListView themes = (ListView) drawings.findViewById(R.id.listview1);
        assertEquals("教学范画", text(drawings, R.id.tvTitle));
        assertEquals("春天", text(themes, 0, R.id.text));
        assertEquals(2, rows(list));
        assertEquals("美丽的花", text(list, 0, R.id.title));
        // On this screen the visit label has no colon, unlike the likes label.
        assertEquals("浏览22", text(list, 0, R.id.liulan));
        assertEquals("赞:6", text(list, 0, R.id.zan));
    }

    @Test
    public void aDrawingWithoutPicturesIsListed() {
        // The new drawing belongs to theme 8502 and has an empty source list; it must show as the
        // third row, so 8502 is the theme shown first.
        Backend.store().insert("theme_item", JSONObject.parseObject("{\"id\": \"8608\", \"themeid\": \"8502\", \"ouid\": \"2001\", "
                + "\"tag\": \"draw\", \"title\": \"还没有画\", \"visitors\": 0, \"likes\": 0, \"source\": []}"));
        // A new activity is built because the one from setUp loaded its drawings before the
        // insert.
        DidacticalPictureActivity again = Robolectric.buildActivity(DidacticalPictureActivity.class).setup().get();
        ListView drawn = (ListView) again.findViewById(R.id.listview2);
        AppTest.until("the drawings", () -> rows(drawn) == 3);
        assertEquals("还没有画", text(drawn, 2, R.id.title));
        assertEquals("赞:0", text(drawn, 2, R.id.zan));
    }

    @Test
    public void likingADrawing() {
        // Row 1 is theme_item 8606; a click on its like area raises likes from 2 to 3.
        View row = ContentScreens.row(list, 1);
        row.findViewById(R.id.l_zan).performClick();
        AppTest.until("the like", () -> "赞:3".equals(((TextView) row.findViewById(R.id.zan)).getText().toString()));
        assertEquals(3, Backend.store().find("theme_item", "id", "8606").getIntValue("likes"));
    }

    @Test
    public void aDrawingOpensItsPagesAndCountsTheView() {
        // Tapping the rr area of row 1 opens that drawing's pages.
        ContentScreens.row(list, 1).findViewById(R.id.rr).performClick();
        DidacticalPictureDetailActivity pages = AppTest.next(drawings, DidacticalPictureDetailActivity.class);
        assertEquals("范画详情", text(pages, R.id.tvTitle));
        // The detail list shows the drawing's three pages.
        assertEquals(3, rows((ListView) pages.findViewById(R.id.listview)));
        // Checked without waiting: 8606's visits already read 10 once the detail screen has
        // opened.
        assertEquals(10, Backend.store().find("theme_item", "id", "8606").getIntValue("visitors"));
        // The list's visit label updates to 浏览10 with no back step, unlike the other drawing
        // screens.
        AppTest.until("the new count", () -> "浏览10".equals(text(list, 1, R.id.liulan)));
    }
}
