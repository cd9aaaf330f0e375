/*
 * Drives the teaching-song screen against the test backend, reached through the teaching menu's
 * first game button with a seeded account logged in. Setup waits until both the theme list and the
 * song list have rows, so each test starts from a filled screen. The tests read rows, switch the
 * theme and tap songs. They check the intent that hands the media to another activity, and the
 * visit count both in the backend store and on the row.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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
 * Teaching songs of the teaching menu: the themes and their songs; a song plays in the phone's player.
 */
@RunWith(RobolectricTestRunner.class)
public class DidacticalSongActivityTest {

    /**
     * These fields hold the screen under test and its two lists: the themes, and the songs of the
     * selected theme. They are set fresh before each test.
     */
    private DidacticalSongActivity songs;
    private ListView themes;
    private ListView list;

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
        DidacticalGameActivity menu = Robolectric.buildActivity(DidacticalGameActivity.class).setup().get();
        // The first game button of the teaching menu opens the song screen, and next returns the
        // activity it started.
        menu.findViewById(R.id.game1).performClick();
        songs = AppTest.next(menu, DidacticalSongActivity.class);
        themes = (ListView) songs.findViewById(R.id.ls1);
        list = (ListView) songs.findViewById(R.id.ls2);
        // Both lists fill in later. Asserting before both have rows would read empty adapters.
        AppTest.until("the songs", () -> rows(themes) > 0 && rows(list) > 0);
    }

    @Test
    public void themesAndTheSongsOfTheFirstAreShown() {
        assertEquals("教学歌曲", text(songs, R.id.tvTitle));
        assertEquals(2, rows(themes));
        assertEquals("快乐童年", text(themes, 0, R.id.text));
        // The song list already holds two songs before any theme is tapped. Position 1 is the
        // first song, and its counter reads 44 before any tap.
        assertEquals(2, rows(list));
        assertEquals("小星星", text(list, 1, R.id.title));
        assertEquals("浏览:44", text(list, 1, R.id.liulan));
    }

    @Test
    public void tappingAThemeLoadsItsSongs() {
        // Tapping the second theme replaces the list. Waiting for exactly one row avoids reading
        // the first theme's songs, which may still be shown.
        click(themes, 1);
        AppTest.until("the songs of the theme", () -> rows(list) == 1);
        assertEquals("小兔子乖乖", text(list, 1, R.id.title));
    }

    @Test
    public void aSongIsCountedAndPlayedByThePhone() {
        // The tap goes to the row's rr view, not to the row itself.
        ContentScreens.row(list, 1).findViewById(R.id.rr).performClick();
        AppTest.until("the player", () -> shadowOf(songs).peekNextStartedActivity() != null);
        Intent play = shadowOf(songs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(DidacticalSongOtherActivityTest.VOICE), play.getData());
        assertEquals("audio/MP3", play.getType());
        // The backend already holds 45 visitors for the song, up from 44, when the player intent
        // is seen. The row catches up afterwards, so that part is polled.
        assertEquals(45, Backend.store().find("theme_item", "id", "8603").getIntValue("visitors"));
        AppTest.until("the new count", () -> "浏览:45".equals(text(list, 1, R.id.liulan)));
    }

    @Test
    public void aVideoSongPlaysAsAVideo() {
        // Row 2 is the seeded video song. The same tap yields video/mp4 instead of audio/MP3.
        ContentScreens.row(list, 2).findViewById(R.id.rr).performClick();
        AppTest.until("the player", () -> shadowOf(songs).peekNextStartedActivity() != null);
        Intent play = shadowOf(songs).getNextStartedActivity();
        assertEquals(Uri.parse(DidacticalSongOtherActivityTest.VIDEO), play.getData());
        assertEquals("video/mp4", play.getType());
    }
}
