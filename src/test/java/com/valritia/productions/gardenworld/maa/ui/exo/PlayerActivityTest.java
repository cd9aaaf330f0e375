/*
 * Drives PlayerActivity under Robolectric with the intent that newIntent builds, its data set to a
 * video address or to null. Each test opens a fresh activity through open() after setUp has
 * started the backend. The prepared and error callbacks are fired by hand through the VideoView
 * shadow's stored listeners. The tests then check the video URI, the progress view and the latest
 * toast.
 */
package com.valritia.productions.gardenworld.maa.ui.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The video player, opened as the class circle opens a post's video (PlayerActivity.newIntent with
 * the video's address): the video plays; what it does when the video fails or is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static final String VIDEO = UrlConstants.DOWNLOAD_VIDEO + "seed/video.mp4";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void videoPlaysOnceReady() {
        PlayerActivity player = open(Uri.parse(VIDEO));
        ShadowVideoView screen = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(VIDEO, screen.getVideoURIString());
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.progress).getVisibility());

        // Robolectric never prepares the video by itself, so calling the registered listener
        // directly is what makes playback ready. The activity must then hide the progress view.
        screen.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.progress).getVisibility());
    }

    // ---------------------------------------------------------------- failures

    @Test
    public void videoThatCannotPlayIsSaidSo() {
        PlayerActivity player = open(Uri.parse(VIDEO));
        // The error listener is called directly with these codes. The test requires a toast and a
        // hidden progress view in answer to it.
        shadowOf((VideoView) player.findViewById(R.id.video_view)).getOnErrorListener().onError(null, 1, -1004);

        assertEquals("视频暂时没法播放", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, player.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void noVideoClosesThePlayer() {
        // A null Uri leaves the intent without data, which the activity must answer with a toast
        // and by finishing.
        PlayerActivity player = open(null);

        assertEquals("没有获取到视频资源", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    /**
     * setup() runs create, start and resume, so the views and listeners exist by the time get()
     * returns the activity. The extension extra and the action are set next to the data.
     */
    private static PlayerActivity open(Uri video) {
        return Robolectric.buildActivity(PlayerActivity.class,
                PlayerActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication()).setData(video)
                        .putExtra("extension", "mp4").setAction("com.google.android.exoplayer.demo.action.VIEW"))
                .setup().get();
    }
}
