/*
 * Tests the school news list, opened directly by its intent after a parent logs in. news() waits
 * until the first page has rows. The tests check the first news item, paging by tapping the list
 * footer, and that tapping an item starts the player with the news video.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The school's news with their videos (校园活动): nothing in the app starts it, so it is opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The news of the nursery of the logged-in parent's child, the first page shown. */
    private static SchoolNewsActivity news() {
        AppTest.login("13800000001", "123456");
        SchoolNewsActivity news = Robolectric.buildActivity(SchoolNewsActivity.class).setup().get();
        // News loads asynchronously, so the screen counts as ready once at least one row is
        // present.
        AppTest.until("the news", () -> rows(list(news)) > 0);
        return news;
    }

    private static ListView list(SchoolNewsActivity news) {
        return (ListView) news.findViewById(R.id.listView);
    }

    @Test
    public void listsTheNewsOnePageAfterAnother() {
        SchoolNewsActivity news = news();
        assertEquals("校园活动", text(news, R.id.tvTitle));
        // The first page holds one news item, so the row counting leaves out the list's header
        // row.
        assertEquals(1, rows(list(news)));
        // the first row of the list is the pull-to-refresh header
        assertEquals("我园荣获市级示范园称号", text(list(news), 1, R.id.tvname));
        // The second label of the row shows the view count followed by "人已看".
        assertEquals("128人已看", text(list(news), 1, R.id.tvnumber));

        // Tapping the footer asks for the next page, which is added to the list: one row becomes
        // two.
        list(news).findViewById(R.id.xlistview_footer_content).performClick();
        AppTest.until("the next page", () -> rows(list(news)) == 2);
        assertEquals("大一班的植树节", text(list(news), 2, R.id.tvname));
    }

    @Test
    public void aNewsPlaysItsVideo() {
        SchoolNewsActivity news = news();
        // Index 1 is the first news item, because index 0 is the header.
        LibraryAndVideoScreens.click(list(news), 1);
        Intent play = shadowOf(news).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The intent's data is the video address, and the extension extra names its format.
        assertEquals("http://res.service.example:8097/GW_RES/static/seed/video.mp4", play.getDataString());
        assertEquals("mp4", play.getStringExtra("extension"));
    }
}
