/*
 * Checks the teaching stories flow, which reuses DidacticalSongOtherActivityTest: setUp calls its
 * mediaFiles, and the story player is checked through its player array and VIDEO. stories() logs
 * in, opens the iv21 function and waits for the story list to have rows. The second test taps a
 * story, expects DidacticalSongOtherDetailActivity to open, and checks the player's source, the
 * visit count of theme_item 8605 and the shown length.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/**
 * Teaching stories (function 1022 of the school tab): the list, and the player a story opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DidacticalPictureOtherActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
        // Runs after the backend is set up, so every test starts with the song tests' media setup.
        DidacticalSongOtherActivityTest.mediaFiles();
    }

    private DidacticalPictureOtherActivity stories() {
        MainActivity main = AppTest.login("13800000001", "123456");
        ContentScreens.openFunction(main, R.id.iv21);
        DidacticalPictureOtherActivity stories = AppTest.next(main, DidacticalPictureOtherActivity.class);
        ListView list = (ListView) stories.findViewById(R.id.listview);
        AppTest.until("the stories", () -> rows(list) > 0);
        return stories;
    }

    @Test
    public void storiesOfTheNurseryAreListed() {
        DidacticalPictureOtherActivity stories = stories();
        ListView list = (ListView) stories.findViewById(R.id.listview);
        assertEquals("教学故事展示", text(stories, R.id.tvTitle));
        assertEquals(1, rows(list));
        assertEquals("小蝌蚪找妈妈", text(list, 1, R.id.name));
        assertEquals("浏览:18", text(list, 1, R.id.liulan));
    }

    @Test
    public void tappingAStoryPlaysItAndCountsTheVisit() {
        DidacticalPictureOtherActivity stories = stories();
        // Taps position 1, the same index the listing test reads the story from.
        click((ListView) stories.findViewById(R.id.listview), 1);
        DidacticalSongOtherDetailActivity detail = AppTest.next(stories, DidacticalSongOtherDetailActivity.class);

        assertEquals("教学故事详情", text(detail, R.id.tvTitle));
        // The first recorded player must have been given VIDEO as its data source.
        assertEquals(DataSource.toDataSource(DidacticalSongOtherActivityTest.VIDEO),
                DidacticalSongOtherActivityTest.player[0].getDataSource());
        // Opening the story raises its visits from 18 to 19.
        AppTest.until("the visit", () -> Backend.store().find("theme_item", "id", "8605").getIntValue("visitors") == 19);
        // The length label shows minutes and seconds and is filled in only after the story starts,
        // so the test waits for 01:00.
        AppTest.until("the length", () -> "01:00".equals(text(detail, R.id.tv_maxx)));
    }
}
