/*
 * Opens the teaching content screen from the school tab's iv18 function after logging in. One test
 * checks the two seeded themes with their names and descriptions; the other empties theme_cate and
 * expects the empty toast.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Teaching content (function 1019 of the school tab): the themes taught in the child's class.
 */
@RunWith(RobolectricTestRunner.class)
public class PedagogicalPracticesContentActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private PedagogicalPracticesContentActivity open() {
        MainActivity main = AppTest.login("13800000001", "123456");
        ContentScreens.openFunction(main, R.id.iv18);
        return AppTest.next(main, PedagogicalPracticesContentActivity.class);
    }

    @Test
    public void theThemesOfTheClassAreShown() {
        PedagogicalPracticesContentActivity content = open();
        ListView list = (ListView) content.findViewById(R.id.lvCate);
        AppTest.until("the themes", () -> rows(list) == 2);
        assertEquals("教学内容", text(content, R.id.tvTitle));
        // Rows use the platform two-line item layout, text1 for the theme and text2 for its
        // description. Position 0 is the first theme, with no offset.
        assertEquals("健康领域", text(list, 0, android.R.id.text1));
        assertEquals("学习正确洗手，养成良好卫生习惯。", text(list, 0, android.R.id.text2));
    }

    @Test
    public void aClassWithoutContentSaysSo() {
        // Cleared before the screen opens, so its first load finds no themes; the screen itself is
        // not needed afterwards, only the toast.
        Backend.store().rows("theme_cate").clear();
        open();
        AppTest.until("the answer", () -> "暂无教学内容".equals(toast()));
    }
}
