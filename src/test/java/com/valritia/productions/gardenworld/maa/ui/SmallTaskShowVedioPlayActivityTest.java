package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The small-task video player: it plays the video of its outside video service once its surface is
 * there; the button pauses and resumes, a tap on the video hides and shows the controls. Nothing in
 * the app starts this screen: it is opened by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallTaskShowVedioPlayActivityTest {

    private static final String VIDEO = "http://gslb.miaopai.com/stream/oxX3t3Vm5XPHKUeTS-zbXA__.mp4";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void playsAndPauses() {
        // what the phone's media player finds at the outside service's address: a video of 10 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityController<SmallTaskShowVedioPlayActivity> controller = Robolectric.buildActivity(SmallTaskShowVedioPlayActivity.class).setup();
        SmallTaskShowVedioPlayActivity play = controller.get();
        SurfaceView surface = (SurfaceView) play.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        ImageView pause = (ImageView) play.findViewById(R.id.pause);
        // playing: the progress goes on
        AppTest.until("the progress", () -> BabyShowTesting.text(play, R.id.text).matches("[1-9][0-9]*%"));

        pause.performClick();
        assertEquals(R.drawable.play18, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertEquals(R.drawable.pause, shadowOf(pause.getDrawable()).getCreatedFromResId());

        surface.performClick();
        assertEquals(View.GONE, play.findViewById(R.id.ll).getVisibility());
        surface.performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.ll).getVisibility());
        controller.pause().stop().destroy();
    }
}
