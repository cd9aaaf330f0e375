/*
 * Opens the baby show for a logged-in account through BabyShowTesting and drives its three pager
 * tabs against the diaries seeded in the Backend. Tab 0 is the cute babies grid (FragmentOne), tab
 * 1 the star babies it opens on (FragmentTwo) and tab 2 the account's own diaries (FragmentThree).
 * The tests click rows, follow the screens they start with AppTest.next and wait on asynchronous
 * loads with AppTest.until. They compare what is shown with the store: likes, locks, read marks,
 * and deletions that succeed or fail.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.click;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.clickTab;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.confirm;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.returnResult;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.row;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.rows;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.tab;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.text;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.BabyShowTesting;
import com.valritia.productions.gardenworld.maa.ui.DailyBabyShowActivity;
import com.valritia.productions.gardenworld.maa.ui.StartBabyMoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * 萌宝秀 as the garden tab's tile opens it: the star babies it opens on, the cute babies (every parent's
 * public diaries) and my baby (the parent's own diaries, public or not, which the parent may delete).
 */
@RunWith(RobolectricTestRunner.class)
public class BabyShowActivityTest {

    /**
     * A fresh activity built in setUp for every test.
     */
    private BabyShowActivity show;

    @Before
    public void setUp() {
        AppTest.backend();
        show = BabyShowTesting.openBabyShow("13800000001");
    }

    /**
     * Reads a list from a tab fragment's view, so that fragment's view must already exist;
     * getView() returning null would end in a NullPointerException.
     */
    private ListView list(Class<? extends android.support.v4.app.Fragment> tab, int id) {
        return (ListView) tab(show, tab).getView().findViewById(id);
    }

    @Test
    public void opensOnTheStarBabiesMostLikedFirst() {
        // Page 1 of the pager is the middle tab, the star babies.
        assertEquals(1, ((ViewPager) show.findViewById(R.id.pager)).getCurrentItem());
        ListView stars = list(FragmentTwo.class, R.id.lvStarbaby);
        // Rows are addressed from 1 in these tests; two star babies are seeded.
        AppTest.until("the star babies", () -> rows(stars) == 2);
        // With 5 likes ahead of 3, the list is ordered by likes, most first.
        assertEquals("5", text(row(stars, 1), R.id.tvFfirstPraise));
        assertEquals("3", text(row(stars, 2), R.id.tvSfirstPraise));

        row(stars, 1).findViewById(R.id.ivFfirst).performClick();
        // AppTest.next returns the screen the click started; tapping the first star opens the
        // timeline of account 1002.
        StartBabyMoreActivity timeline = AppTest.next(show, StartBabyMoreActivity.class);
        assertEquals("1002", timeline.getIntent().getStringExtra("accId"));
        assertEquals("明星宝宝", text(timeline, R.id.tvTitle));
    }

    @Test
    public void openingMarksTheNewDiariesSeen() {
        // the garden tab's red dot of the baby show counts the diaries newer than this mark
        AppTest.until("the mark", () -> Backend.store().find("read_mark", "tag", "stx") != null);
        // The mark is written for the logged-in account, 1001.
        assertEquals("1001", Backend.store().find("read_mark", "tag", "stx").getString("acc_id"));
    }

    @Test
    public void cuteBabiesShowEveryPublicDiaryTwoARow() {
        assertEquals("可爱宝宝", clickTab(show, 0));
        assertEquals(0, ((ViewPager) show.findViewById(R.id.pager)).getCurrentItem());
        ListView grid = list(FragmentOne.class, R.id.listView);
        // Each row pairs two diaries: the left half uses tvTitle and tvPraisetimes, the right half
        // the fields ending in 2. So two public diaries make one row.
        AppTest.until("the diaries", () -> rows(grid) == 1);
        View first = row(grid, 1);
        assertEquals("小红的第一幅画", text(first, R.id.tvTitle));
        assertEquals("5", text(first, R.id.tvPraisetimes));
        assertEquals("小明在公园放风筝", text(first, R.id.tvTitle2));
        assertEquals("3", text(first, R.id.tvPraisetimes2));

        first.findViewById(R.id.ivBabyPhoto).performClick();
        DailyBabyShowActivity diary = AppTest.next(show, DailyBabyShowActivity.class);
        // The left photo opens diary 6501 of account 1002. showMore is true for another parent's
        // diary, while tab 2's own diaries pass false.
        assertEquals("6501", diary.getIntent().getStringExtra("id"));
        assertEquals("1002", diary.getIntent().getStringExtra("accId"));
        assertTrue(diary.getIntent().getBooleanExtra("showMore", false));
    }

    @Test
    public void aLikeGivenOnTheDiaryCountsOnTheCuteBabiesOnReturn() {
        clickTab(show, 0);
        ListView grid = list(FragmentOne.class, R.id.listView);
        AppTest.until("the diaries", () -> rows(grid) == 1);
        // The right-hand photo is the diary with 3 likes, 6502.
        row(grid, 1).findViewById(R.id.ivBabyPhoto2).performClick();
        DailyBabyShowActivity diary = AppTest.next(show, DailyBabyShowActivity.class);
        ListView comments = (ListView) diary.findViewById(R.id.lsvComment);
        // a page of comments has come when the list says when it was loaded (the diary's own row is there before)
        AppTest.until("the comments", () -> diary.getIntent().getIntExtra("indexPhoto", -1) == 1
                && "刚刚".equals(text(comments, R.id.xlistview_header_time)) && rows(comments) == 1);
        // tvAgree gives a like, which the server stores, raising praiseTimes from 3 to 4.
        row(comments, 1).findViewById(R.id.tvAgree).performClick();
        AppTest.until("the like to be stored", () -> Backend.store().find("diary", "id", "6502").getIntValue("praiseTimes") == 4);
        // Leaves the diary as its back button does, then hands its result back to the baby show.
        diary.onBackBtn(null);
        returnResult(show, diary);

        // 3 seeded likes plus the one given gives 4 in the right-hand column, without the test
        // reloading the grid.
        assertEquals("4", text(row(grid, 1), R.id.tvPraisetimes2));
    }

    @Test
    public void myBabyShowsMyOwnDiariesPrivateOnesLocked() {
        assertEquals("我的宝宝", clickTab(show, 2));
        ListView mine = list(FragmentThree.class, R.id.lvGrowup);
        AppTest.until("my diaries", () -> rows(mine) == 3);
        assertEquals("小明妈妈", text(row(mine, 1), R.id.tvNickname));
        assertEquals("小明在公园放风筝", text(row(mine, 2), R.id.tvComment));
        // A public diary hides the lock; the private one at row 3 shows it.
        assertEquals(View.GONE, row(mine, 2).findViewById(R.id.layLock).getVisibility());
        assertEquals("只给自己看的成长记录", text(row(mine, 3), R.id.tvComment));
        assertEquals(View.VISIBLE, row(mine, 3).findViewById(R.id.layLock).getVisibility());

        click(mine, 3);
        DailyBabyShowActivity diary = AppTest.next(show, DailyBabyShowActivity.class);
        assertEquals("6503", diary.getIntent().getStringExtra("id"));
        // The lookup's default is 1, so the 0 must come from the intent and marks the diary as not
        // public. showMore is false for the parent's own diary.
        assertEquals(0, diary.getIntent().getIntExtra("isOpen", 1));
        assertFalse(diary.getIntent().getBooleanExtra("showMore", false));
    }

    @Test
    public void deletingOneOfMyDiaries() {
        clickTab(show, 2);
        ListView mine = list(FragmentThree.class, R.id.lvGrowup);
        AppTest.until("my diaries", () -> rows(mine) == 3);
        // Row 3 is private diary 6503, and its delete button asks for confirmation first;
        // confirm() returns the dialog's message.
        row(mine, 3).findViewById(R.id.delete_img).performClick();
        assertEquals("确认删除这条吗？", confirm());

        // After the success toast, the row is gone from the store and the list reloads to two
        // rows, with the public diary still at row 2.
        untilToast("删除图片成功");
        assertNull(Backend.store().find("diary", "id", "6503"));
        AppTest.until("the list without it", () -> rows(mine) == 2);
        assertEquals("小明在公园放风筝", text(row(mine, 2), R.id.tvComment));
    }

    // ---------------------------------------------------------------- failures

    @Test
    public void deletingADiaryAlreadyGoneShowsTheServersAnswer() {
        clickTab(show, 2);
        ListView mine = list(FragmentThree.class, R.id.lvGrowup);
        AppTest.until("my diaries", () -> rows(mine) == 3);
        // deleted meanwhile on another phone
        Backend.store().rows("diary").remove(Backend.store().find("diary", "id", "6503"));
        row(mine, 3).findViewById(R.id.delete_img).performClick();
        confirm();

        untilToast("删除失败");
        // A failed delete leaves the list's three rows as they were.
        assertEquals(3, rows(mine));
    }
}
