/*
 * Drives the video tapes screen under Robolectric after a real login against a backend store reset
 * before each test. setUp builds the screen from an intent whose context is the main screen, so
 * every test starts from the same logged-in state. One test checks the starting page and an empty
 * second tab. The other switches to the first tab and waits for its diary row. It opens one diary,
 * taps the agree control on a comment row, and checks that the count written to the store shows in
 * the grid after the diary hands back its result.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.clickTab;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.returnResult;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.row;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.rows;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.tab;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.DailyBabyShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The video tapes screen (视频1/2/3): it opens on 视频2; 视频1 shows the public baby-show diaries two
 * a row, one opens with a like counted on return. Nothing in the app starts this screen: it is opened
 * by its intent, logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideotapeActivityTest {

    private VideotapeActivity tapes;

    @Before
    public void setUp() {
        // Resetting the store before login keeps a like stored by an earlier test from shifting
        // the praise count asserted later.
        AppTest.backend();
        MainActivity main = AppTest.login("13800000001", "123456");
        tapes = Robolectric.buildActivity(VideotapeActivity.class, new Intent(main, VideotapeActivity.class)).setup().get();
    }

    @Test
    public void opensOnTheSecondTab() {
        assertEquals(1, ((ViewPager) tapes.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("视频2", ((TextView) ((ViewGroup) tapes.findViewById(R.id.layIndicator)).getChildAt(1)).getText().toString());
        // a tab without content yet
        assertEquals(0, rows((ListView) tab(tapes, VideoFragmentTwo.class).getView().findViewById(R.id.lvStarbaby)));
    }

    @Test
    public void theFirstTabShowsTheDiariesAndOpensOne() {
        assertEquals("视频1", clickTab(tapes, 0));
        ListView grid = (ListView) tab(tapes, VideoFragmentOne.class).getView().findViewById(R.id.listView);
        // The diaries come from a request answered off the main thread, so the looper is run until
        // the grid reports its single row.
        AppTest.until("the diaries", () -> rows(grid) == 1);
        // Row 1 holds both diaries side by side, read through tvTitle and tvTitle2.
        View first = row(grid, 1);
        assertEquals("小红的第一幅画", text(first, R.id.tvTitle));
        assertEquals("小明在公园放风筝", text(first, R.id.tvTitle2));

        first.findViewById(R.id.ivBabyPhoto).performClick();
        DailyBabyShowActivity diary = AppTest.next(tapes, DailyBabyShowActivity.class);
        assertEquals("6501", diary.getIntent().getStringExtra("id"));
        ListView comments = (ListView) diary.findViewById(R.id.lsvComment);
        row(comments, 1).findViewById(R.id.tvAgree).performClick();
        // Polls the store itself, so the diary is left only once the like has reached it;
        // returning earlier could refresh the grid with the old count.
        AppTest.until("the like to be stored", () -> Backend.store().find("diary", "id", "6501").getIntValue("praiseTimes") == 6);
        diary.onBackBtn(null);
        // The grid's count is checked only after the diary's result is passed back to the tapes
        // screen here.
        returnResult(tapes, diary);

        assertEquals("6", text(row(grid, 1), R.id.tvPraisetimes));
    }
}
