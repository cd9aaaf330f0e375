/*
 * Tests the short-video recorder, opened for a result from the class circle's video post. record
 * and stop drive a take. The take starts, optionally the seeded video is written into RECORD and
 * registered with BabyShowTesting.filmed, and then the test waits past the two-second minimum.
 * Tapping the same button stops the take, and the counter text turns to 确定. The tests then keep,
 * play back or delete the take. They also check that a stop within two seconds is ignored and that
 * back cancels. openRecorder, record, RECORD, text and assertPortraitVideoShape are
 * package-visible for other tests.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Recording a short video (拍短片) from the class circle's video post: the camera records into
 * record.mp4 while the counter runs down from 40; the take is played back, deleted or kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

    /**
     * The file a take is recorded into; stop writes the seeded video there for a saved take, and
     * the delete test checks it is removed.
     */
    static final String RECORD = Constants.RECORDPATH + "/record.mp4";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void recordingIsKeptForThePost() throws Exception {
        AddRecordActivity add = AddRecordActivityTest.openAdd(CircleTesting.openFeed());
        RecordVideoActivity recorder = openRecorder(add);
        recorder.findViewById(R.id.ivStartRecord).performClick();

        assertEquals(View.GONE, recorder.findViewById(R.id.btnOk).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.ivBackground).getVisibility());
        // Reads the camera out of the recorder's private mRecorder field to check the focus mode
        // it was given.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(recorder, "mRecorder"), "camera");
        assertEquals("the camera's only focus mode", "auto", camera.getParameters().getFocusMode());
        assertPortraitVideoShape(recorder);
        // The counter starts at 40 and falls once a second; showing 38 proves the timer is
        // running.
        AppTest.until("the counter to run down", () -> "38".equals(text(recorder, R.id.tvTime)));

        // Stopping a saved take hides the start button and shows the keep and delete buttons.
        stop(recorder, true);
        assertEquals(View.GONE, recorder.findViewById(R.id.ivStartRecord).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.btnOk).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.ivDelete).getVisibility());
        // btnOk keeps the take: the recorder finishes with RESULT_OK for the post.
        recorder.findViewById(R.id.btnOk).performClick();

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
    }

    @Test
    public void recordingPlaysBack() throws Exception {
        RecordVideoActivity recorder = openRecorder(AddRecordActivityTest.openAdd(CircleTesting.openFeed()));
        record(recorder, true);
        // Registers a 3000 ms duration for RECORD, so the shadow media player can prepare and play
        // that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RECORD), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects every MediaPlayer the screen creates, so the test can check that exactly one is
        // made and that it plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        recorder.findViewById(R.id.ivPlayer).performClick();

        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(View.GONE, recorder.findViewById(R.id.ivBackground).getVisibility());
        assertPortraitVideoShape(recorder);
    }

    @Test
    public void recordingIsDeletedForANewTake() throws Exception {
        RecordVideoActivity recorder = openRecorder(AddRecordActivityTest.openAdd(CircleTesting.openFeed()));
        record(recorder, true);
        recorder.findViewById(R.id.ivDelete).performClick();
        // Delete asks first in a dialog. Confirming removes the file, resets the counter to 40 and
        // brings back the start button.
        assertEquals("确定删除此视频吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        assertFalse(new File(RECORD).exists());
        assertEquals("40", text(recorder, R.id.tvTime));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.ivStartRecord).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.btnOk).getVisibility());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void takeStoppedWithinTwoSecondsGoesOn() {
        RecordVideoActivity recorder = openRecorder(AddRecordActivityTest.openAdd(CircleTesting.openFeed()));
        recorder.findViewById(R.id.ivStartRecord).performClick();
        // The second tap comes at once, under the two-second minimum, so recording goes on: no
        // keep button, and the counter never turns to 确定.
        recorder.findViewById(R.id.ivStartRecord).performClick();

        assertEquals(View.GONE, recorder.findViewById(R.id.btnOk).getVisibility());
        assertNotEquals("确定", ((TextView) recorder.findViewById(R.id.tvTime)).getText().toString());
        assertFalse(recorder.isFinishing());
    }

    @Test
    public void backStopsTheRecordingAndKeepsNothing() throws Exception {
        RecordVideoActivity recorder = openRecorder(AddRecordActivityTest.openAdd(CircleTesting.openFeed()));
        recorder.findViewById(R.id.ivStartRecord).performClick();
        // Waits past the minimum, so back meets a recording that a tap could already stop.
        waitTwoSeconds();
        // Back stops the recording and finishes with RESULT_CANCELED, so the post gets no video.
        recorder.onBackPressed();

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
    }

    /** The video post's add button, "拍摄": the recorder it opens for a result. */
    static RecordVideoActivity openRecorder(AddRecordActivity add) {
        add.findViewById(R.id.ivAdd).performClick();
        // The add button opens a popup, and its btn_video entry starts the recorder.
        CircleTesting.popup().findViewById(R.id.btn_video).performClick();
        return AppTest.next(add, RecordVideoActivity.class);
    }

    /** Records a take: start, the camera films (writes the file, or not), stop after the 2 s it takes. */
    static void record(RecordVideoActivity recorder, boolean saved) throws Exception {
        recorder.findViewById(R.id.ivStartRecord).performClick();
        stop(recorder, saved);
    }

    private static void stop(RecordVideoActivity recorder, boolean saved) throws Exception {
        if (saved) {
            // Copies the seeded video into RECORD before the stop, so a kept take has real
            // content; with saved false no file is written.
            Files.write(Paths.get(RECORD), Files.readAllBytes(Paths.get("stubs/backend/files/seed/video.mp4")));
            BabyShowTesting.filmed(RECORD);
        }
        waitTwoSeconds();
        recorder.findViewById(R.id.ivStartRecord).performClick();
        // Every accepted stop turns the counter text into 确定.
        assertEquals("确定", text(recorder, R.id.tvTime));
    }

    /** A stop is taken only 2 s after the start (wall clock). */
    private static void waitTwoSeconds() {
        long start = System.currentTimeMillis();
        // 2100 ms rather than 2000 leaves a margin, so the stop surely comes after the two-second
        // minimum.
        AppTest.until("2 s of recording", () -> System.currentTimeMillis() - start > 2100);
    }

    /** The preview keeps the 3:4 of the 480x640 portrait take, whatever the screen's width. */
    static void assertPortraitVideoShape(Activity recorder) {
        ViewGroup.LayoutParams shape = recorder.findViewById(R.id.surfaceView1).getLayoutParams();
        // Integer check that the height is the width times 4/3; for example, a preview 480 px wide
        // must be 640 px high.
        assertEquals(shape.width * 4 / 3, shape.height);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
