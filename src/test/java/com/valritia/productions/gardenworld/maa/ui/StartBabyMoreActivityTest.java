/*
 * Checks a star baby's timeline opened from the star babies list of the baby show, logged in as
 * 13800000002. The helper star waits until the list has two rows, taps a picture in the given row,
 * and keeps the timeline and its list for the test. One test checks a diary's fields and that
 * opening it passes its id with showMore false. The other checks that only the parent's public
 * diary is listed.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.click;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.row;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.rows;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.tab;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.BabyShowActivity;
import com.valritia.productions.gardenworld.maa.fragment.FragmentTwo;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A star baby's timeline, as the star babies open it: the public diaries of that parent, one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBabyMoreActivityTest {

    private BabyShowActivity show;
    private StartBabyMoreActivity timeline;
    private ListView list;

    @Before
    public void setUp() {
        AppTest.backend();
        show = BabyShowTesting.openBabyShow("13800000002");
    }

    /** Taps the star at that row of the star babies (its first picture). */
    private void star(int row, int imageId) {
        ListView stars = (ListView) tab(show, FragmentTwo.class).getView().findViewById(R.id.lvStarbaby);
        // Waiting for both stars keeps the tap from landing before the adapter has filled.
        AppTest.until("the star babies", () -> rows(stars) == 2);
        // Each row has its own picture id: the tests use ivFfirst in row 1 and ivSfirst in row 2.
        row(stars, row).findViewById(imageId).performClick();
        timeline = AppTest.next(show, StartBabyMoreActivity.class);
        list = (ListView) timeline.findViewById(R.id.lvGrowup);
    }

    @Test
    public void showsTheParentsDiariesAndOpensOne() {
        star(1, R.id.ivFfirst);
        assertEquals("明星宝宝", BabyShowTesting.text(timeline, R.id.tvTitle));
        AppTest.until("the diaries", () -> rows(list) == 1);
        // rows(list) is 1 while the diary is read at row 1, so index 0 here is not a diary row.
        View first = row(list, 1);
        assertEquals("小红的第一幅画", text(first, R.id.tvComment));
        assertEquals("18", text(first, R.id.tvWeight));
        assertEquals("108", text(first, R.id.tvHeight));
        // The created date is shown relative to today, here as "昨天 00:00".
        assertEquals("昨天 00:00", text(first, R.id.tvCreateDate));

        click(list, 1);
        DailyBabyShowActivity diary = AppTest.next(timeline, DailyBabyShowActivity.class);
        assertEquals("6501", diary.getIntent().getStringExtra("id"));
        // The default given to getBooleanExtra is true, so this passes only if the timeline put
        // showMore as false.
        assertFalse(diary.getIntent().getBooleanExtra("showMore", true));
        assertEquals(View.GONE, diary.findViewById(R.id.tvMore).getVisibility());
    }

    @Test
    public void aParentsPrivateDiariesAreNotShown() {
        star(2, R.id.ivSfirst);
        // The absence of a private diary cannot be waited for by a row count, so the wait is for
        // the header time "刚刚" that ends the refresh.
        AppTest.until("the diaries", () -> "刚刚".equals(text(list, R.id.xlistview_header_time)));
        assertEquals(1, rows(list));
        assertEquals("小明在公园放风筝", text(row(list, 1), R.id.tvComment));
    }
}
