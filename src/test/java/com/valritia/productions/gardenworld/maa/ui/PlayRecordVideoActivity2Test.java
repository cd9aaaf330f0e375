/*
 * Tests the full-screen video player, built directly from an intent carrying the url extra. The
 * player helper returns the VideoView's Robolectric shadow. Tests read from it the URI and state
 * the screen gave it, and call its completion and error listeners by hand to drive the end and
 * failure paths.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** A video shown full screen: nothing in the app starts it, so it is opened by its intent with the "url". */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordVideoActivity2Test {

    /**
     * The url extra handed to the player; the VideoView must receive exactly this URI.
     */
    private static final String VIDEO = "http://res.service.example:8097/GW_RES/static/seed/video.mp4";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private static PlayRecordVideoActivity2 play() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRecordVideoActivity2.class).putExtra("url", VIDEO);
        return Robolectric.buildActivity(PlayRecordVideoActivity2.class, intent).setup().get();
    }

    private static ShadowVideoView player(PlayRecordVideoActivity2 play) {
        return shadowOf((VideoView) play.findViewById(R.id.video1));
    }

    @Test
    public void playsTheVideoAndATapClosesIt() {
        PlayRecordVideoActivity2 play = play();
        assertEquals(VIDEO, player(play).getVideoURIString());
        // The screen starts playback as soon as it is set up.
        assertEquals(ShadowVideoView.START, player(play).getCurrentVideoState());
        // The progress indicator is hidden once the video is playing, and only then is the closing
        // tap made.
        AppTest.until("the video to play", () -> play.findViewById(R.id.progresss).getVisibility() == View.GONE);
        play.findViewById(R.id.rlayout).performClick();
        assertTrue(play.isFinishing());
    }

    @Test
    public void theEndClosesIt() {
        PlayRecordVideoActivity2 play = play();
        // Calls the completion listener that the screen registered, as the VideoView does when a
        // video ends.
        player(play).getOnCompletionListener().onCompletion(null);
        assertTrue(play.isFinishing());
    }

    @Test
    public void aVideoThatCannotPlaySaysSo() {
        PlayRecordVideoActivity2 play = play();
        // Calls the screen's error listener with what 1 and extra 0; the screen answers with a
        // toast.
        player(play).getOnErrorListener().onError(null, 1, 0);
        assertEquals("视频暂时没法播放", ShadowToast.getTextOfLatestToast());
        // The tap after the error only has to run without throwing.
        play.findViewById(R.id.rlayout).performClick();
    }
}
