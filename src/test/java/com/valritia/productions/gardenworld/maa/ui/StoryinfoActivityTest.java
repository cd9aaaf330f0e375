/*
 * Robolectric tests of one story's details screen. Each test starts the backend and logs a parent
 * in, then builds the screen from an intent that carries the story's fields the way a story list
 * passes them. The screen shows those fields with its own labels, but it loads the episode list
 * from the backend asynchronously, so each test waits with AppTest.until before it reads rows.
 * Tapping an episode starts the player and raises the backend's play count. A story whose episodes
 * are removed from the store before opening answers with a toast.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * One story (as a story list opens it): its details and episodes; an episode plays in the video player.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryinfoActivityTest {

    @Before
    public void setUp() {
        // The backend has to be running before login, because login is a request to it.
        AppTest.backend();
        AppTest.login("13800000001", "123456");
    }

    /**
     * setup() drives the activity through create, start and resume. The value 7201 is the key that
     * the episode rows and the StoryInfo row are found by in the tests below.
     */
    private StoryinfoActivity open() {
        return Robolectric.buildActivity(StoryinfoActivity.class, new Intent().putExtra("name", "小红帽")
                .putExtra("info_id", "7201").putExtra("sets", "2").putExtra("img", "seed/book.png")
                .putExtra("author", "格林兄弟").putExtra("ages", "3-6").putExtra("playtimes", "35")
                .putExtra("createtime", "2016-05-01").putExtra("note", "小红帽去看望外婆的故事。")
                .putExtra("type", "mp3")).setup().get();
    }

    @Test
    public void theStoryAndItsEpisodesAreShown() {
        StoryinfoActivity story = open();
        ListView episodes = (ListView) story.findViewById(R.id.lvSets);
        // Episodes arrive from the backend after setup returns. Waiting for exactly two rows keeps
        // the label reads below from hitting an empty list.
        AppTest.until("the episodes", () -> rows(episodes) == 2);
        assertEquals("小红帽", text(story, R.id.tvTitle));
        // The screen adds its own prefix to each passed field, so the author extra becomes "作者："
        // followed by the name.
        assertEquals("作者：格林兄弟", text(story, R.id.tvAuthor));
        assertEquals("适合年龄：3-6", text(story, R.id.tvAges));
        assertEquals("播放次数：35", text(story, R.id.tvPlaytimes));
        assertEquals("小红帽去看望外婆的故事。", text(story, R.id.tvNote));
        assertEquals("小红帽（上）", text(episodes, 0, R.id.tvSetName));
        assertEquals("小红帽（下）", text(episodes, 1, R.id.tvSetName));
    }

    @Test
    public void anEpisodePlaysAndIsCounted() {
        StoryinfoActivity story = open();
        ListView episodes = (ListView) story.findViewById(R.id.lvSets);
        AppTest.until("the episodes", () -> rows(episodes) == 2);
        // Row 1 is the second episode. The player's intent gets that row's name and the episode's
        // file URL, not the story's img extra.
        click(episodes, 1);
        Intent play = shadowOf(story).getNextStartedActivity();
        assertEquals(VideoNetworkActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("小红帽（下）", play.getStringExtra("name"));
        assertEquals("http://res.service.example:8097/GW_RES/static/seed/voice.mp3", play.getStringExtra("url"));
        // The count goes from 35, the playtimes value passed in, to 36 in the store. It is polled
        // because the increment is a separate request that finishes after the click.
        AppTest.until("the count", () -> Backend.store().find("StoryInfo", "id", "7201").getIntValue("playtimes") == 36);
    }

    @Test
    public void aStoryWithoutEpisodesSaysSo() {
        // Every episode row of 7201 is removed before the screen opens, so its episode request
        // comes back empty.
        Backend.store().rows("StoryInfoEpisode").removeIf(episode -> "7201".equals(episode.getString("info_id")));
        open();
        AppTest.until("the answer", () -> "暂无分集".equals(toast()));
    }
}
