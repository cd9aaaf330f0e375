/*
 * Reaches PlayerHlsActivity the way the cameras' screen does. stream() builds that screen through
 * VideoActivityTest.channels(), clicks its first row, captures the intent it starts for a result
 * and builds the player from that intent. The fields cameras and opened keep the caller and its
 * intent, so a test can hand the player's result back and follow the next launch. Tests check the
 * title and stream address taken from the seeded channel data and whether the next-channel control
 * shows. They also check the result code and the message the player finishes with.
 */
package com.valritia.productions.gardenworld.maa.ui.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.VideoActivity;
import com.valritia.productions.gardenworld.maa.ui.VideoActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import backend.Backend;

/** The live stream of a class camera, opened from the channels of the cameras' screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerHlsActivityTest {

    /**
     * Both fields are set by stream(), so a test must call stream() before it reads them.
     */
    private VideoActivity cameras;
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Taps the first channel of the paid cameras' screen and opens the stream it asks for. */
    private PlayerHlsActivity stream() {
        cameras = VideoActivityTest.channels();
        ListView list = (ListView) cameras.findViewById(R.id.lvVideo);
        // performItemClick needs a row view, so the adapter builds one for position 0 with no view
        // to recycle.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        opened = shadowOf(cameras).getNextStartedActivityForResult();
        // The player is built from the exact intent the cameras' screen started, so its extras are
        // the ones the real tap produces.
        return Robolectric.buildActivity(PlayerHlsActivity.class, opened.intent).setup().get();
    }

    private static ShadowVideoView player(Activity stream) {
        return shadowOf((VideoView) stream.findViewById(R.id.video_view));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheChosenChannel() {
        PlayerHlsActivity stream = stream();
        assertEquals("大一班教室", text(stream, R.id.tvTitle));
        assertEquals("http://res.service.example:8097/GW_RES/static/seed/live.m3u8", player(stream).getVideoURIString());
        assertEquals(ShadowVideoView.START, player(stream).getCurrentVideoState());
        // the only channel online: no other to switch to
        assertEquals(View.GONE, stream.findViewById(R.id.tvNext).getVisibility());
        player(stream).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, stream.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void theNextChannelIsOpenedInItsPlace() {
        // Sets the second channel of the first video_channel row online before the screen loads.
        // With two channels available, tvNext must become visible.
        Backend.store().rows("video_channel").get(0).getJSONArray("channel").getJSONObject(1).put("online", "1");
        PlayerHlsActivity stream = stream();
        assertEquals(View.VISIBLE, stream.findViewById(R.id.tvNext).getVisibility());
        stream.findViewById(R.id.tvNext).performClick();
        assertTrue(stream.isFinishing());
        ShadowActivity shadow = shadowOf(stream);
        assertEquals(PlayerHlsActivity.RESULT_SWITCH, shadow.getResultCode());

        // Handing the switch result back to the cameras' screen makes it start the player again.
        // That new launch is then read from the same shadow.
        shadowOf(cameras).receiveResult(opened.intent, shadow.getResultCode(), shadow.getResultIntent());
        ShadowActivity.IntentForResult again = shadowOf(cameras).getNextStartedActivityForResult();
        // The new launch keeps request code 1 and selects index 1, the second channel, whose title
        // the rebuilt player must show.
        assertEquals(1, again.requestCode);
        assertEquals(1, again.intent.getIntExtra("uri_select_index", -1));
        PlayerHlsActivity next = Robolectric.buildActivity(PlayerHlsActivity.class, again.intent).setup().get();
        assertEquals("户外操场", text(next, R.id.tvTitle));
    }

    @Test
    public void aStreamThatFailsGoesBackWithTheReason() {
        PlayerHlsActivity stream = stream();
        // On a playback error the player finishes with RESULT_OK rather than a cancel code. The
        // reason travels in the msg extra for the caller to show.
        player(stream).getOnErrorListener().onError(null, 1, 0);
        assertTrue(stream.isFinishing());
        ShadowActivity shadow = shadowOf(stream);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("视频连接失败，请稍后重试", shadow.getResultIntent().getStringExtra("msg"));
    }
}
