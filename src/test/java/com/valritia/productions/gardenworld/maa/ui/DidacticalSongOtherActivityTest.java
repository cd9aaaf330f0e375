/*
 * Covers the nursery's song list, opened from the school tab, and the detail screen that plays a
 * song through a MediaPlayer under Robolectric's shadow. Before each test, the seed's audio and
 * video URLs are registered with their lengths. A create listener keeps the newest shadow player
 * in a shared one-slot array, so tests can inspect its source, state and position. Tests open the
 * list and tap the first song, then drive the play/pause button, a touch on the seek bar, the back
 * button and lifecycle teardown. They check the backend's visit counter and the toast shown with
 * no network.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.back;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/**
 * Teaching songs (function 1021 of the school tab) and the player they open: play, pause, seek.
 */
@RunWith(RobolectricTestRunner.class)
public class DidacticalSongOtherActivityTest {

    /**
     * These are the media URLs of the seed data. DidacticalSongActivityTest also reads them to
     * check the player intent.
     */
    static final String VOICE = "http://res.service.example:8097/GW_RES/static/seed/voice.mp3";
    static final String VIDEO = "http://res.service.example:8097/GW_RES/static/seed/video.mp4";

    /** The player of the screen, as Robolectric's stand-in for the platform's media player. */
    static final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];

    /**
     * Robolectric's player plays only the sources it is told of (the seed's audio is two minutes
     * long), and here it answers a call in a wrong state as a phone does: a released player throws.
     */
    static void mediaFiles() {
        // Lengths are in milliseconds: 120000 becomes the 02:00 shown as the song's length, and
        // 60000 is the video's one minute. The second MediaInfo argument is the preparation delay,
        // zero here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(120000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each new MediaPlayer overwrites the slot, so player[0] is the most recently created one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            player[0] = shadow;
        });
    }

    @Before
    public void setUp() {
        AppTest.backend();
        // Registered before any screen opens, so the first player created already knows its source
        // and is captured.
        mediaFiles();
    }

    /**
     * Logs in, opens the function behind iv20 on the school tab, and returns the list once it has
     * rows.
     */
    private DidacticalSongOtherActivity songs() {
        MainActivity main = AppTest.login("13800000001", "123456");
        ContentScreens.openFunction(main, R.id.iv20);
        DidacticalSongOtherActivity songs = AppTest.next(main, DidacticalSongOtherActivity.class);
        ListView list = (ListView) songs.findViewById(R.id.listview);
        AppTest.until("the songs", () -> rows(list) > 0);
        return songs;
    }

    /**
     * Taps list position 1, the first song, and returns the detail screen it starts.
     */
    private DidacticalSongOtherDetailActivity firstSong(DidacticalSongOtherActivity songs) {
        click((ListView) songs.findViewById(R.id.listview), 1);
        return AppTest.next(songs, DidacticalSongOtherDetailActivity.class);
    }

    @Test
    public void songsOfTheNurseryAreListed() {
        DidacticalSongOtherActivity songs = songs();
        ListView list = (ListView) songs.findViewById(R.id.listview);
        assertEquals("教学歌曲展示", text(songs, R.id.tvTitle));
        assertEquals(3, rows(list));
        assertEquals("小星星", text(list, 1, R.id.name));
        assertEquals("浏览:44", text(list, 1, R.id.liulan));
    }

    @Test
    public void tappingASongOpensThePlayerAndCountsTheVisit() {
        DidacticalSongOtherDetailActivity detail = firstSong(songs());

        assertEquals("教学歌曲详情", text(detail, R.id.tvTitle));
        // Checked right after the screen opens, so the detail has created its player and set the
        // voice URL by then.
        assertEquals(DataSource.toDataSource(VOICE), player[0].getDataSource());
        // The visit is counted in the background, so the test polls the store until 44 becomes 45.
        AppTest.until("the visit", () -> Backend.store().find("theme_item", "id", "8603").getIntValue("visitors") == 45);
        // 02:00 is the 120000 ms registered for the voice file, shown as minutes and seconds.
        AppTest.until("the length", () -> "02:00".equals(text(detail, R.id.tv_maxx)));
    }

    @Test
    public void playPauseAndSeek() {
        DidacticalSongOtherDetailActivity detail = firstSong(songs());
        ImageView pause = (ImageView) detail.findViewById(R.id.pause);
        TextView now = (TextView) detail.findViewById(R.id.tv_min);
        // Waits for the prepared state so the first click finds a ready player.
        AppTest.until("the player to be ready", () -> player[0].isPrepared());

        // The first click starts playback and swaps the icon to pause18. The second click below
        // pauses it and swaps back to play18.
        pause.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(R.drawable.pause18, shadowOf(pause.getDrawable()).getCreatedFromResId());
        // Comparing the mm:ss strings as text works because both are zero-padded to the same
        // width. So 00:02 or later means the shown time moved at least two seconds.
        AppTest.until("the time to go on", () -> now.getText().toString().compareTo("00:02") >= 0);

        pause.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        assertEquals(R.drawable.play18, shadowOf(pause.getDrawable()).getCreatedFromResId());

        // a drag that ends in the middle of the bar: the song goes on from its first minute
        SeekBar bar = (SeekBar) detail.findViewById(R.id.seekbar);
        // The width is zero until layout, and the touch position below is computed from it.
        AppTest.until("the bar to be laid out", () -> bar.getWidth() > 0);
        // This is the center of the track between the paddings. For a width of 400 with 20 padding
        // on each side, 20 + 360 / 2 = 200.
        float middle = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same x, 10 ms apart, make a tap on the bar at that point.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, middle, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, middle, bar.getHeight() / 2f, 0));
        // Half of the 120000 ms track is 60000. The check allows 1200 ms either side.
        AppTest.until("the seek", () -> Math.abs(player[0].getCurrentPositionRaw() - 60000) <= 1200);
        // The label may read 00:59, 01:00 or 01:01, depending on where in that window the position
        // landed.
        AppTest.until("the time shown", () -> now.getText().toString().matches("01:0[01]|00:59"));
    }

    @Test
    public void backReturnsToTheListWhichShowsTheNewCount() {
        DidacticalSongOtherActivity songs = songs();
        DidacticalSongOtherDetailActivity detail = firstSong(songs);
        AppTest.until("the visit", () -> Backend.store().find("theme_item", "id", "8603").getIntValue("visitors") == 45);

        // Back closes the detail. Robolectric does not hand its result to the list by itself, so
        // the test delivers it with receiveResult.
        back(detail);
        assertTrue(detail.isFinishing());
        shadowOf(songs).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        ListView list = (ListView) songs.findViewById(R.id.listview);
        // The list reacts to that result by showing the count raised by the visit.
        AppTest.until("the new count", () -> "浏览:45".equals(text(list, 1, R.id.liulan)));
    }

    @Test
    public void closingThePlayerStopsItsTimer() {
        DidacticalSongOtherActivity songs = songs();
        click((ListView) songs.findViewById(R.id.listview), 1);
        AppTest.until("the player", () -> shadowOf(songs).peekNextStartedActivity() != null);
        // Building the detail from the started intent, instead of using next, gives a controller
        // to drive its lifecycle.
        ActivityController<DidacticalSongOtherDetailActivity> controller = Robolectric.buildActivity(
                DidacticalSongOtherDetailActivity.class, shadowOf(songs).getNextStartedActivity()).setup();
        AppTest.until("the player to be ready", () -> player[0].isPrepared());

        // the screen goes without its back button (the system closes it): no tick may reach the released player
        controller.pause().stop().destroy();
        // 2500 ms of real time lets any timer the screen scheduled fire more than once. With
        // EMULATE, a tick that called the released player would throw.
        long end = System.currentTimeMillis() + 2500;
        AppTest.until("two more ticks", () -> System.currentTimeMillis() > end);
        // END is the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void withoutANetworkThePlayerSaysSo() {
        DidacticalSongOtherActivity songs = songs();
        ConnectivityManager connectivity = (ConnectivityManager) songs.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Drops the active network before the song is tapped, so the detail finds no connection
        // when it opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        firstSong(songs);
        assertTrue(ShadowToast.showedToast("请检查网络链接"));
    }
}
