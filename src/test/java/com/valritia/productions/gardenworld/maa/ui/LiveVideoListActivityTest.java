/*
 * Tests the video list of one category, reached by tapping the first category in the grid.
 * videos() waits for at least one row, counted without the pull-to-refresh header and footer, and
 * the detail tests reuse it. One test reads the counts shown on the video's row. The other opens
 * the video, likes it, and hands the detail screen's result back to the list by hand, because
 * Robolectric does not deliver activity results on its own. It then checks that the list shows the
 * new like count.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.entity.LiveVideoListInfo;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The videos of one live-video category, with how often each was watched, liked and commented. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoListActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The videos of the first category (亲子课堂), opened from the categories. */
    static LiveVideoListActivity videos() {
        LiveVideoActivity live = LiveVideoActivityTest.categories();
        Views.clickRow((GridView) live.findViewById(R.id.gridview), 0);
        LiveVideoListActivity videos = AppTest.next(live, LiveVideoListActivity.class);
        ListView list = (ListView) videos.findViewById(R.id.listview);
        AppTest.until("the videos", () -> rows(list) > 0);
        return videos;
    }

    @Test
    public void showsTheVideosOfTheCategory() {
        LiveVideoListActivity videos = videos();
        ListView list = (ListView) videos.findViewById(R.id.listview);
        assertEquals("直播列表", text(videos, R.id.tvTitle));
        // rows() counts only the wrapped adapter, so it reports 1, while position 1 is that video
        // because position 0 is the header.
        assertEquals(1, rows(list));
        // the first row of the list is the pull-to-refresh header
        assertEquals("亲子手工", text(list, 1, R.id.name));
        assertEquals("浏览:120", text(list, 1, R.id.liulan));
        assertEquals("赞:10", text(list, 1, R.id.zan));
        assertEquals("评论:1", text(list, 1, R.id.pinglun));
    }

    @Test
    public void aVideoOpensAndALikeThereIsCountedOnReturn() {
        LiveVideoListActivity videos = videos();
        ListView list = (ListView) videos.findViewById(R.id.listview);
        LibraryAndVideoScreens.click(list, 1);
        LiveVideoListDetailActivity video = AppTest.next(videos, LiveVideoListDetailActivity.class);
        // The tapped row's item travels to the detail screen as a Serializable LiveVideoListInfo
        // extra.
        assertEquals("8951", ((LiveVideoListInfo) video.getIntent().getSerializableExtra("LiveVideoListInfo")).getId());

        video.findViewById(R.id.ls).performClick();
        LibraryAndVideoScreens.toast("点赞成功");
        video.onBackPressed();
        ShadowActivity shadow = shadowOf(video);
        // The detail screen set RESULT_OK on leaving after a like. That result is fed back to the
        // list with the detail's own intent, and the new count shows up later, so it is awaited.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(videos).receiveResult(video.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        AppTest.until("the counts again", () -> "赞:11".equals(text(list, 1, R.id.zan)));
    }
}
