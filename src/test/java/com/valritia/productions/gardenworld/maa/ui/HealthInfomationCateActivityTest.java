/*
 * Checks the categories grid. After a login it loads three categories, and tapping one opens that
 * category's article list, whose title and articles are then checked. Without a session, the
 * screen shows the not-logged-in toast during setup and leaves the grid empty.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * All the categories of articles in one grid. Nothing in the app starts it: it is reached by intent only.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthInfomationCateActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void aCategoryOpensItsArticles() {
        AppTest.login("13800000001", "123456");
        HealthInfomationCateActivity cates = Robolectric.buildActivity(HealthInfomationCateActivity.class).setup().get();
        GridView grid = (GridView) cates.findViewById(R.id.informa_cate);
        // The categories load asynchronously; exactly three are expected.
        AppTest.until("the categories", () -> rows(grid) == 3);
        // Reads the category name in the cell at position 2.
        assertEquals("认识动物", text(grid, 2, R.id.cate_name));

        // Tapping that cell starts the article screen, which loads the category's single article.
        click(grid, 2);
        HealthInfomationActivity articles = AppTest.next(cates, HealthInfomationActivity.class);
        ListView list = (ListView) articles.findViewById(R.id.list_consult);
        AppTest.until("the articles", () -> rows(list) == 1);
        assertEquals("宝宝识物", text(articles, R.id.tvTitle));
        assertEquals("大熊猫", text(list, 1, R.id.topic_name));
    }

    @Test
    public void withoutASessionNothingIsShown() {
        // No login in this test, so there is no session.
        HealthInfomationCateActivity cates = Robolectric.buildActivity(HealthInfomationCateActivity.class).setup().get();
        // The toast is read right after setup without waiting, so the not-logged-in message is
        // shown while the screen is created.
        assertEquals(GlobalVariables.UNLLOGIN, toast());
        assertEquals(0, ((GridView) cates.findViewById(R.id.informa_cate)).getCount());
    }
}
