/*
 * Tests the video list of the school tab's iv17 function and the notice path to
 * PedagogicalPracticesActivity. The videos() helper logs in, opens the screen and waits for rows,
 * so each test begins with seeded lesson 8801 at 60 views and 9 likes. Tapping a row both counts a
 * view in the backend and starts a view intent for the video. Liking raises the like count on
 * screen and in the store. Ten extra lessons fill the first page, so loading more appends an
 * eleventh. The notice test inserts an appnotice for function 1018 and follows its popup.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Teaching activities (function 1018 of the school tab; PedagogicalPracticesActivity from the
 * school's notice of that function): videos with their view and like counts.
 */
@RunWith(RobolectricTestRunner.class)
public class PedagogicalPracticesShowActivityTest {

    /**
     * The URI expected in the playback intent; the extra lessons of the paging test reuse it.
     */
    private static final String VIDEO = "http://res.service.example:8097/GW_RES/static/seed/video.mp4";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private PedagogicalPracticesShowActivity videos() {
        MainActivity main = AppTest.login("13800000001", "123456");
        ContentScreens.openFunction(main, R.id.iv17);
        PedagogicalPracticesShowActivity videos = AppTest.next(main, PedagogicalPracticesShowActivity.class);
        ListView list = (ListView) videos.findViewById(R.id.listview);
        AppTest.until("the videos", () -> rows(list) > 0);
        return videos;
    }

    @Test
    public void videosWithTheirCountsAreListed() {
        PedagogicalPracticesShowActivity videos = videos();
        ListView list = (ListView) videos.findViewById(R.id.listview);
        assertEquals("教学活动展示", text(videos, R.id.tvTitle));
        assertEquals(1, rows(list));
        assertEquals("公开课：有趣的磁铁", text(list, 1, R.id.name));
        assertEquals("浏览:60", text(list, 1, R.id.liulan));
        assertEquals("赞:9", text(list, 1, R.id.pinglun));
    }

    @Test
    public void tappingAVideoCountsTheViewAndPlaysIt() {
        PedagogicalPracticesShowActivity videos = videos();
        ListView list = (ListView) videos.findViewById(R.id.listview);
        ContentScreens.row(list, 1).findViewById(R.id.rl).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        AppTest.until("the video", () -> shadowOf(videos).peekNextStartedActivity() != null);
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(VIDEO), play.getData());
        assertEquals("video/mp4", play.getType());
        // By the time playback starts, the stored count has gone from 60 to 61. The row text
        // updates separately, hence its own wait.
        assertEquals(61, Backend.store().find("modellesson", "id", "8801").getIntValue("visitors"));
        AppTest.until("the new count", () -> "浏览:61".equals(text(list, 1, R.id.liulan)));
    }

    @Test
    public void likingAVideo() {
        PedagogicalPracticesShowActivity videos = videos();
        View row = ContentScreens.row((ListView) videos.findViewById(R.id.listview), 1);
        row.findViewById(R.id.ll_pinglun).performClick();
        AppTest.until("the like", () -> "点赞成功".equals(toast()));
        // The like moves 9 to 10 both in the row's text and in the stored lesson.
        assertEquals("赞:10", ((TextView) row.findViewById(R.id.pinglun)).getText().toString());
        assertEquals(10, Backend.store().find("modellesson", "id", "8801").getIntValue("likes"));
    }

    @Test
    public void loadingMoreShowsTheNextPage() {
        // Eleven lessons in all, of which the first page shows 10, so loading more must add
        // exactly one.
        for (int i = 1; i <= 10; i++) {
            JSONObject lesson = new JSONObject();
            lesson.put("id", String.valueOf(8810 + i));
            lesson.put("ouid", "2001");
            lesson.put("title", "公开课" + i);
            lesson.put("img", "http://imgres.service.example:8097/GW_RES/static/seed/pic.png");
            lesson.put("url", VIDEO);
            lesson.put("visitors", 0);
            lesson.put("likes", 0);
            Backend.store().insert("modellesson", lesson);
        }
        PedagogicalPracticesShowActivity videos = videos();
        ListView list = (ListView) videos.findViewById(R.id.listview);
        assertEquals(10, rows(list));

        ContentScreens.loadMore(list);
        AppTest.until("the next page", () -> rows(list) == 11);
        // The seeded lesson comes last, at position 11, after the ten new ones.
        assertEquals("公开课：有趣的磁铁", text(list, 11, R.id.name));
    }

    @Test
    public void theSchoolsNoticeOfTheFunctionOpensIt() {
        JSONObject notice = new JSONObject();
        notice.put("id", "7002");
        notice.put("type", "maa");
        notice.put("funcId", "1018");
        notice.put("img", "http://imgres.service.example:8097/GW_RES/static/seed/notice.png");
        notice.put("title", "教学展示更新了");
        // type maa with funcId 1018 ties this notice to the teaching-activities function, so its
        // popup leads to PedagogicalPracticesActivity.
        Backend.store().insert("appnotice", notice);
        MainActivity main = AppTest.login("13800000001", "123456");
        PopupWindow popup = AppTest.schoolNotice(main);

        popup.getContentView().findViewById(R.id.image).performClick();
        PedagogicalPracticesActivity videos = AppTest.next(main, PedagogicalPracticesActivity.class);
        ListView list = (ListView) videos.findViewById(R.id.listview);
        AppTest.until("the videos", () -> rows(list) == 1);
        // Opening from the popup also records the notice as read, and that record is awaited since
        // it is written asynchronously.
        AppTest.until("the notice read", () -> !Backend.store().rows("appnotice_record").isEmpty());
    }
}
