/*
 * Tests of the network player using Robolectric's ShadowMediaPlayer. setUp registers both source
 * URLs as one-second media and records the shadow of each created player in the player field, so
 * tests can wait for STARTED and then let playback run out by polling. The school video is opened
 * by infoId and tag, while a story episode is opened with its URL and index. In both cases the
 * screen finishes with a result whose flag and message tell how playback ended: completion, last
 * episode, back key or a missing file.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/**
 * The video player: a school video once (tag "yqfc", from the school's videos), or the episodes of
 * a story one after another (as the story's page opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoNetworkActivityTest {

    /**
     * The school video is not passed in: the screen resolves 7205 to VIDEO through the backend,
     * while the story's first episode is passed VOICE directly.
     */
    private static final String VOICE = "http://res.service.example:8097/GW_RES/static/seed/voice.mp3";
    private static final String VIDEO = "http://res.service.example:8097/GW_RES/static/seed/video.mp4";

    /**
     * A one-element array lets the setUp lambda store into it. Because each newly created player
     * overwrites it, it always holds the most recent one.
     */
    private final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];

    /** Robolectric's player plays only the sources it is told of: here each lasts a second. */
    @Before
    public void setUp() {
        AppTest.backend();
        // MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay. The shadow player
        // plays only sources registered this way.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
    }

    /** The school video, opened as the school's videos open it (after login). */
    private static VideoNetworkActivity schoolVideo() {
        AppTest.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoNetworkActivity.class)
                .putExtra("name", "园区风采").putExtra("infoId", "7205").putExtra("tag", "yqfc");
        return Robolectric.buildActivity(VideoNetworkActivity.class, intent).setup().get();
    }

    /** The first episode of 小红帽, opened as the story's page opens it. */
    private static VideoNetworkActivity firstEpisode() {
        AppTest.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoNetworkActivity.class)
                .putExtra("name", "小红帽（上）").putExtra("infoId", "7201").putExtra("number", 0).putExtra("url", VOICE);
        return Robolectric.buildActivity(VideoNetworkActivity.class, intent).setup().get();
    }

    private void playing(VideoNetworkActivity video) {
        AppTest.until("the playing", () -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void aSchoolVideoPlaysOnceAndEnds() {
        VideoNetworkActivity video = schoolVideo();
        assertEquals("园区风采", text(video, R.id.tvTitle));
        // A single school video has no next item, so the next button starts disabled.
        assertFalse(video.findViewById(R.id.ivNext).isEnabled());
        playing(video);
        assertEquals(DataSource.toDataSource(VIDEO), player[0].getDataSource());
        assertEquals(View.VISIBLE, video.findViewById(R.id.layControl).getVisibility());
        // The seek bar's max is the media's 1000 ms duration.
        assertEquals(1000, ((SeekBar) video.findViewById(R.id.seekBar)).getMax());

        // After the one second plays out, the screen finishes itself with flag "1" and 播放结束.
        AppTest.until("the end", video::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertEquals("1", shadowOf(video).getResultIntent().getStringExtra("flag"));
        assertEquals("播放结束", shadowOf(video).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void theEpisodesPlayOneAfterAnotherToTheLast() {
        VideoNetworkActivity video = firstEpisode();
        playing(video);
        assertEquals(DataSource.toDataSource(VOICE), player[0].getDataSource());
        assertEquals("小红帽（上）", text(video, R.id.tvTitle));

        // When the first episode ends, the title changes to the second and a new player starts.
        // The screen stays open because an episode remained.
        AppTest.until("the second episode", () -> "小红帽（下）".equals(text(video, R.id.tvTitle)));
        playing(video);
        assertFalse(video.isFinishing());

        // The end of the last episode finishes with flag "0" and 已经是最后一集, not the single video's
        // "1".
        AppTest.until("the end of the story", video::isFinishing);
        assertEquals("0", shadowOf(video).getResultIntent().getStringExtra("flag"));
        assertEquals("已经是最后一集", shadowOf(video).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void nextSkipsToTheNextEpisode() {
        VideoNetworkActivity video = firstEpisode();
        playing(video);
        video.findViewById(R.id.ivNext).performClick();
        // Next hides the controls at once, before the following episode has loaded.
        assertEquals(View.GONE, video.findViewById(R.id.layControl).getVisibility());
        AppTest.until("the second episode", () -> "小红帽（下）".equals(text(video, R.id.tvTitle)));
        playing(video);
    }

    @Test
    public void startPausesAndGoesOn() {
        VideoNetworkActivity video = firstEpisode();
        playing(video);
        video.findViewById(R.id.ivStart).performClick();
        // The same button pauses and resumes, and it swaps its icon to the play image while
        // paused.
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        assertEquals(R.drawable.cyberplayer_play_media_pressed,
                shadowOf(((ImageView) video.findViewById(R.id.ivStart)).getDrawable()).getCreatedFromResId());
        video.findViewById(R.id.ivStart).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        video.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backEndsThePlayingWithoutAMessage() {
        VideoNetworkActivity video = firstEpisode();
        playing(video);
        // Back releases the player, which moves to END, and returns flag "1" with an empty message
        // instead of an end message.
        video.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(video.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        assertEquals("1", shadowOf(video).getResultIntent().getStringExtra("flag"));
        assertEquals("", shadowOf(video).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void aSchoolVideoWithoutFileSaysItIsGone() {
        // Without any episode row for 7205 the school video has no file, so it finishes with flag
        // "0" and 资源已经不存在！.
        Backend.store().rows("StoryInfoEpisode").removeIf(e -> "7205".equals(e.getString("info_id")));
        VideoNetworkActivity video = schoolVideo();
        AppTest.until("the end", video::isFinishing);
        assertEquals("0", shadowOf(video).getResultIntent().getStringExtra("flag"));
        assertEquals("资源已经不存在！", shadowOf(video).getResultIntent().getStringExtra("message"));
    }
}
