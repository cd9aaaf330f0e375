/*
 * Tests the school video list, opened as a user would: login, the school tab's discovery icon,
 * then the school videos entry. videos() and list() are package-visible, so other tests can reach
 * the same screen. search types words and taps the search control, and the results replace the
 * list. A tap on a video starts the network player for a result, and the test feeds back a made-up
 * result to check that its message is shown.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The school's videos (园区风采), from the discovery menu: browse, search, play. */
@RunWith(RobolectricTestRunner.class)
public class SchoolVideoActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Logs in and opens the school's videos from the discovery menu of the school tab. */
    static SchoolVideoActivity videos() {
        MainActivity main = AppTest.login("13800000001", "123456");
        // The school tab is found by its fragment tag, and its view holds the discovery icon.
        View school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02").getView();
        school.findViewById(R.id.ivDis).performClick();
        DiscoveryActivity discovery = AppTest.next(main, DiscoveryActivity.class);
        discovery.findViewById(R.id.relXyxc).performClick();
        SchoolVideoActivity videos = AppTest.next(discovery, SchoolVideoActivity.class);
        // The videos load asynchronously, so the screen is ready once the list has a row.
        AppTest.until("the videos", () -> rows(list(videos)) > 0);
        return videos;
    }

    static ListView list(SchoolVideoActivity videos) {
        return (ListView) videos.findViewById(R.id.lvStory);
    }

    /**
     * layNewmail is the search control here; it sends whatever the search field holds.
     */
    private static void search(SchoolVideoActivity videos, String words) {
        ((EditText) videos.findViewById(R.id.atvSearch)).setText(words);
        videos.findViewById(R.id.layNewmail).performClick();
    }

    @Test
    public void listsTheSchoolsVideos() {
        SchoolVideoActivity videos = videos();
        assertEquals(1, rows(list(videos)));
        // the first row of the list is the pull-to-refresh header
        assertEquals("园区风采", text(list(videos), 1, R.id.tvTitle));
        // The expected date is built from the same createtime, formatted yyyy-MM-dd in the default
        // time zone, so the check does not depend on where it runs.
        long made = Backend.store().find("StoryInfo", "id", "7205").getLongValue("createtime");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(made)), text(list(videos), 1, R.id.tvDate));
    }

    @Test
    public void aSearchFindsByName() {
        SchoolVideoActivity videos = videos();
        search(videos, "风采");
        // A matching search returns the one seeded video.
        AppTest.until("the results", () -> rows(list(videos)) == 1);
        assertEquals("园区风采", text(list(videos), 1, R.id.tvTitle));

        search(videos, "运动会");
        // A search with no match shows a toast and empties the list, so the count drops to 0.
        AppTest.until("the answer", () -> "没有查到相关内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(list(videos)));
    }

    @Test
    public void aSearchNeedsWords() {
        SchoolVideoActivity videos = videos();
        // Empty words are refused locally, and the list keeps its one row.
        search(videos, "");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(list(videos)));
    }

    @Test
    public void aVideoPlaysAndHowItEndedIsTold() {
        SchoolVideoActivity videos = videos();
        LibraryAndVideoScreens.click(list(videos), 1);
        // The video is started for a result, carrying its name, its info id and the tag of this
        // list.
        ShadowActivity.IntentForResult play = shadowOf(videos).getNextStartedActivityForResult();
        assertEquals(VideoNetworkActivity.class.getName(), play.intent.getComponent().getClassName());
        assertEquals("园区风采", play.intent.getStringExtra("name"));
        assertEquals("7205", play.intent.getStringExtra("infoId"));
        assertEquals("yqfc", play.intent.getStringExtra("tag"));

        // The result copies the play intent and adds flag 1 and a message. The screen shows that
        // message as a toast.
        Intent ended = new Intent(play.intent).putExtra("flag", "1").putExtra("message", "播放结束");
        shadowOf(videos).receiveResult(play.intent, Activity.RESULT_OK, ended);
        assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
    }
}
