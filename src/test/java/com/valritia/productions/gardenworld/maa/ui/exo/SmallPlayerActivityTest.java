/*
 * Checks SmallPlayerActivity as it is reached from the newest-videos tab. open() logs in, builds
 * SmallTaskShowActivity, waits until the SmallTaskShowNewFragment grid holds two videos, taps the
 * first and waits for the player's comment list to have rows. The player and comments fields are
 * filled by open() and shared by the assertions. Each test drives the player's views, then checks
 * the screen and the videotape and videotape_comment tables, where a like is stored as a comment
 * row with praise 1. comment() seeds extra comment rows before open() so that paging can be
 * exercised.
 */
package com.valritia.productions.gardenworld.maa.ui.exo;

import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.loadMore;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.row;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.rows;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.tab;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.text;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.toast;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.untilToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.fragment.SmallTaskShowNewFragment;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.SmallTaskShowActivity;
import com.valritia.productions.gardenworld.maa.widgets.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * A short video in the player, as the newest videos of 小拍秀 open it: the video, its likes and its
 * comments (SmallTaskShowContentFragment), a like, a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallPlayerActivityTest {

    /**
     * Both fields are assigned inside open(). comments is captured inside the wait condition
     * because the list view may not exist until the content fragment is attached.
     */
    private SmallPlayerActivity player;
    private ListView comments;

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Opens 小拍秀 and taps the newest video (小红跳舞, 9401). */
    private void open() {
        MainActivity main = AppTest.login("13800000001", "123456");
        SmallTaskShowActivity show = Robolectric.buildActivity(SmallTaskShowActivity.class,
                new Intent(main, SmallTaskShowActivity.class)).setup().get();
        GridView grid = ((PullToRefreshGridView) tab(show, SmallTaskShowNewFragment.class).getView()
                .findViewById(R.id.pulltorefreshgridview)).getRefreshableView();
        // Loading is asynchronous, so the test polls until the adapter exists and shows both
        // seeded videos. Clicking earlier would find no row.
        AppTest.until("the videos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        player = AppTest.next(show, SmallPlayerActivity.class);
        // More than zero rows means the first page of comments has arrived, so the tests can start
        // asserting.
        AppTest.until("the comments", () -> (comments = (ListView) player.findViewById(R.id.listview)) != null
                && rows(comments) > 0);
    }

    private static void comment(int i, long time) {
        // true keeps the fields in insertion order.
        JSONObject row = new JSONObject(true);
        // Ids are "945" followed by 5+i: i=0 gives 9455 and i=9 gives 94514, so they stay distinct
        // from one another.
        row.put("id", "945" + (5 + i));
        row.put("infoid", "9401");
        row.put("sender", "1002");
        row.put("sendername", "小红爸爸");
        row.put("senderimg", "seed/head.png");
        row.put("content", "第" + i + "条");
        row.put("praise", "0");
        // Each sendertime is the current time plus i, which places these rows ahead of the older
        // seeded comment. The paging test relies on this when it expects that comment on row 11.
        row.put("sendertime", String.valueOf(time));
        Backend.store().insert("videotape_comment", row);
    }

    @Test
    public void playsTheVideoWithItsLikesAndComments() {
        open();
        assertEquals("http://res.service.example:8097/GW_RES/static/seed/video.mp4",
                shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        assertEquals("小红爸爸", text(player, R.id.tvTitle));
        assertEquals("小红跳舞", text(player, R.id.tvContent));
        // Both counts come from the seeded videotape row 9401: six likes and one comment.
        assertEquals("赞:6", text(player, R.id.tvZan));
        assertEquals("评论:1", text(player, R.id.tvPinglun));
        assertEquals(1, rows(comments));
        assertEquals("小明妈妈", text(row(comments, 1), R.id.smallTVName));
        assertEquals("跳得真好！", text(row(comments, 1), R.id.smallContent));
    }

    @Test
    public void aLike() {
        open();
        player.findViewById(R.id.tvZan).performClick();

        untilToast("点赞成功");
        assertEquals("赞:7", text(player, R.id.tvZan));
        // A like must raise the video's likes to 7 and add a praise row for 9401 sent by 1001, the
        // account logged in by open().
        assertEquals(7, Backend.store().find("videotape", "id", "9401").getIntValue("likes"));
        JSONObject like = Backend.store().find("videotape_comment", "praise", "1");
        assertEquals("9401", like.getString("infoid"));
        assertEquals("1001", like.getString("sender"));
    }

    @Test
    public void aCommentShowsFirstInTheList() {
        open();
        ((EditText) player.findViewById(R.id.edittext)).setText("跳得好看");
        player.findViewById(R.id.btnSend).performClick();

        untilToast("发表评论成功");
        assertEquals("评论:2", text(player, R.id.tvPinglun));
        // A successful send clears the input field.
        assertEquals("", text(player, R.id.edittext));
        // The list reloads asynchronously. The new comment must reach row 1, ahead of the older
        // one, making two rows.
        AppTest.until("the comment in the list", () -> {
            ListView list = (ListView) player.findViewById(R.id.listview);
            return list != null && rows(list) == 2 && "跳得好看".equals(text(row(list, 1), R.id.smallContent));
        });
        assertEquals("1001", Backend.store().find("videotape_comment", "content", "跳得好看").getString("sender"));
        assertEquals(2, Backend.store().find("videotape", "id", "9401").getIntValue("comments"));
    }

    @Test
    public void moreCommentsComeTenAtATime() {
        // Ten new comments plus the seeded one make eleven, one more than a page of ten.
        for (int i = 0; i < 10; i++) {
            comment(i, System.currentTimeMillis() + i);
        }
        open();
        AppTest.until("the first ten", () -> rows(comments) == 10);
        // Only a count of eleven shows that the second page was appended to the first rather than
        // replacing it.
        loadMore(comments);

        AppTest.until("the eleventh", () -> rows(comments) == 11);
        // The oldest comment ends up last, on the second page.
        assertEquals("跳得真好！", text(row(comments, 11), R.id.smallContent));
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void anEmptyCommentIsRefused() {
        open();
        player.findViewById(R.id.btnSend).performClick();

        assertEquals("请输入评论内容", toast());
        // The table still holds only its single seeded row, so nothing was stored for the empty
        // comment.
        assertEquals(1, Backend.store().rows("videotape_comment").size());
    }

    @Test
    public void aVideoDeletedMeanwhile() {
        open();
        // Removing the row after the screen has loaded makes the like reach a video that no longer
        // exists. The shown count must stay at 6.
        Backend.store().rows("videotape").remove(Backend.store().find("videotape", "id", "9401"));
        player.findViewById(R.id.tvZan).performClick();

        untilToast("该视频已删除");
        assertEquals("赞:6", text(player, R.id.tvZan));
    }
}
