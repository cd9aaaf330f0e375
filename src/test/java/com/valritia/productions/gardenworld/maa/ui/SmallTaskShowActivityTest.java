/*
 * Tests the short-video screen across its three pages: the newest videos, the most liked, and the
 * logged-in parent's own. setUp adds one extra unliked video with the latest time, so the newest
 * page leads with it and the hot page ends with it. The static helpers grid, item and pull take
 * the screen as an argument so they can be used with any instance. grid waits for a page's adapter
 * to reach an exact count, item builds a row view from the adapter, and pull sends a synthetic
 * drag to the pull-to-refresh widget. Playing a video and returning its result must reload the
 * grid, as the like count shows.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.returnResult;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.tab;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.entity.SmallTaskShowNewEntity;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.fragment.SmallTaskShowHotFragment;
import com.valritia.productions.gardenworld.maa.fragment.SmallTaskShowMyFragment;
import com.valritia.productions.gardenworld.maa.fragment.SmallTaskShowNewFragment;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.exo.SmallPlayerActivity;
import com.valritia.productions.gardenworld.maa.widgets.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * 小拍秀 as the garden tab's tile opens it: the newest videos, the most liked, the parent's own; pulling
 * the grid down and up; a video opens in the player, and the grid reloads on return.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallTaskShowActivityTest {

    /**
     * Set by open(), and the instance helpers below act on it, so each test calls open() before
     * using them.
     */
    private SmallTaskShowActivity show;

    @Before
    public void setUp() {
        AppTest.backend();
        // a video of another parent, newer than the others and not liked yet
        video("9409", "1003", "新家长", "今天的新视频", 0, "2099-01-01 10:00:00");
    }

    private void open() {
        show = open("13800000001");
    }

    /** 小拍秀 as the garden tab's tile opens it, for the account logged in. */
    static SmallTaskShowActivity open(String phone) {
        MainActivity main = AppTest.login(phone, "123456");
        // The screen is built straight from an intent made from the main screen, not by tapping
        // the tile, and setup() takes it through create, start and resume.
        return Robolectric.buildActivity(SmallTaskShowActivity.class, new Intent(main, SmallTaskShowActivity.class)).setup().get();
    }

    private static void video(String id, String acc, String name, String content, int likes, String time) {
        // The ordered JSONObject keeps the columns in the order they are put.
        JSONObject row = new JSONObject(true);
        row.put("id", id);
        row.put("accountId", acc);
        row.put("accountname", name);
        row.put("accimg", "seed/head.png");
        row.put("content", content);
        row.put("img", "http://imgres.service.example:8097/GW_RES/static/seed/pic.png");
        row.put("video", "http://res.service.example:8097/GW_RES/static/seed/video.mp4");
        row.put("likes", likes);
        row.put("comments", 0);
        row.put("readnum", 0);
        row.put("updateTime", time);
        Backend.store().insert("videotape", row);
    }

    private GridView grid(Class<? extends Fragment> page, int count) {
        return grid(show, page, count);
    }

    static GridView grid(SmallTaskShowActivity show, Class<? extends Fragment> page, int count) {
        // The widget wraps the real GridView, which getRefreshableView returns; adapter counts and
        // item clicks go through that inner grid.
        GridView grid = ((PullToRefreshGridView) tab(show, page).getView().findViewById(R.id.pulltorefreshgridview)).getRefreshableView();
        // Both the adapter's presence and its exact count are awaited, because the count only
        // matches once the page's load has filled it.
        AppTest.until("the videos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    static View item(GridView grid, int position) {
        // Builds a fresh view for the position with no recycled view, so it reflects the data even
        // for rows the grid has not laid out.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Pulls the grid down from its top (down) or up from its end, and lets it go. */
    private void pull(Class<? extends Fragment> page, boolean down) {
        pull(show, page, down);
    }

    static void pull(SmallTaskShowActivity show, Class<? extends Fragment> page, boolean down) {
        View pull = tab(show, page).getView().findViewById(R.id.pulltorefreshgridview);
        long t = SystemClock.uptimeMillis();
        // Down starts at y 50 and moves by 40 ten times, reaching 450 at the release; up starts at
        // y 400 and ends at 0.
        int from = down ? 50 : 400;
        // All the events share the down time t: the moves are 20 ms apart, from t+20 to t+200, and
        // the release comes at t+250.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int step = 1; step <= 10; step++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 100, from + (down ? 40 : -40) * step, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, from + (down ? 400 : -400), 0));
    }

    @Test
    public void newestVideosFirst() {
        open();
        assertEquals("小拍秀", text(show, R.id.tvTitle));
        assertTrue(((RadioButton) show.findViewById(R.id.radiobutton)).isChecked());
        // Three videos: the two seeded ones plus setUp's, which has the latest time and so comes
        // first with 0 likes.
        GridView grid = grid(SmallTaskShowNewFragment.class, 3);
        assertEquals("今天的新视频", text(item(grid, 0), R.id.smallContent));
        assertEquals("新家长", text(item(grid, 0), R.id.taskName));
        assertEquals("0", text(item(grid, 0), R.id.smallLikes));
        assertEquals("小红跳舞", text(item(grid, 1), R.id.smallContent));
        assertEquals("6", text(item(grid, 1), R.id.smallLikes));
        assertEquals("小明唱歌", text(item(grid, 2), R.id.smallContent));
    }

    @Test
    public void mostLikedVideosOnTheHotPage() {
        open();
        // Tapping the second radio button must move the pager to page 1.
        show.findViewById(R.id.radiobutton1).performClick();
        assertEquals(1, ((ViewPager) show.findViewById(R.id.viewpager)).getCurrentItem());
        GridView grid = grid(SmallTaskShowHotFragment.class, 3);
        assertEquals("小红跳舞", text(item(grid, 0), R.id.smallContent));
        assertEquals("小明唱歌", text(item(grid, 1), R.id.smallContent));
        assertEquals("今天的新视频", text(item(grid, 2), R.id.smallContent));
    }

    @Test
    public void myOwnVideosOnMyPage() {
        open();
        ((ViewPager) show.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Moving the pager to page 2 must check the third radio button, the reverse of the link
        // tested above.
        assertTrue(((RadioButton) show.findViewById(R.id.radiobutton2)).isChecked());
        // Only one video belongs to the logged-in account.
        GridView grid = grid(SmallTaskShowMyFragment.class, 1);
        assertEquals("小明唱歌", text(item(grid, 0), R.id.smallContent));
        assertEquals("小明妈妈", text(item(grid, 0), R.id.taskName));
    }

    @Test
    public void aVideoPlaysAndTheGridReloadsOnReturn() {
        open();
        GridView grid = grid(SmallTaskShowNewFragment.class, 3);
        // Row 1 is the video with 6 likes, whose id 9401 the player receives.
        grid.performItemClick(item(grid, 1), 1, 1);
        SmallPlayerActivity player = AppTest.next(show, SmallPlayerActivity.class);
        assertEquals("http://res.service.example:8097/GW_RES/static/seed/video.mp4", player.getIntent().getDataString());
        assertEquals("9401", ((SmallTaskShowNewEntity) player.getIntent().getSerializableExtra("SmallTaskShowNewEntity")).getId());
        player.findViewById(R.id.tvZan).performClick();
        BabyShowTesting.untilToast("点赞成功");
        player.finish();
        // The player is finished and its result handed back to the screen, which triggers the
        // reload; the like raises row 1 from 6 to 7.
        returnResult(show, player);

        AppTest.until("the grid to reload", () -> "7".equals(text(item(grid, 1), R.id.smallLikes)));
    }

    @Test
    public void pullingDownShowsWhatIsNew() {
        open();
        GridView grid = grid(SmallTaskShowNewFragment.class, 3);
        video("9410", "1002", "小红爸爸", "刚拍的", 0, "2099-02-01 10:00:00");
        // The new video has the latest time, so after the pull it becomes row 0 and the count
        // grows from 3 to 4.
        pull(SmallTaskShowNewFragment.class, true);

        AppTest.until("the new video", () -> grid.getAdapter().getCount() == 4);
        assertEquals("刚拍的", text(item(grid, 0), R.id.smallContent));
    }

    @Test
    public void pullingUpLoadsTheNextTen() {
        // These eight bring the total to eleven (setUp's one, the two seeded, and these), while
        // the first load shows only ten.
        for (int i = 0; i < 8; i++) {
            video("942" + i, "1002", "小红爸爸", "旧视频" + i, 0, "2016-01-0" + (i + 1) + " 10:00:00");
        }
        open();
        GridView grid = grid(SmallTaskShowNewFragment.class, 10);
        // scrolled to the end of the grid
        grid.setSelection(9);
        // Idling the main looper lets the selection take effect, so the drag reaches a grid that
        // is already scrolled to its end.
        shadowOf(Looper.getMainLooper()).idle();
        pull(SmallTaskShowNewFragment.class, false);

        AppTest.until("the next page", () -> grid.getAdapter().getCount() == 11);
        // 旧视频0 has the earliest time of all the videos, so it is the one row left over for the
        // second page.
        assertEquals("旧视频0", text(item(grid, 10), R.id.smallContent));
    }
}
