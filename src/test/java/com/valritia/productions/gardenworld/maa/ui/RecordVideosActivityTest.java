/*
 * Drives the video-recording screen under Robolectric. Each test logs in against the test backend
 * and opens the recorder from the my-videos screen. It then taps the record button once to start a
 * take and once to stop it. A take runs in real wall-clock time, so waits poll the system clock.
 * The tests cover keeping a take, deleting it after a confirmation, refusing one that is too
 * short, and leaving with no take.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.confirm;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.text;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shooting a video for my videos (拍摄): a take of at most a minute with its countdown, kept,
 * deleted or left.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideosActivityTest {

    /**
     * Both screens are rebuilt in setUp, so no state carries from one test to the next.
     */
    private MyRecordVideoActivity mine;
    private RecordVideosActivity recorder;

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
        // The recorder is reached only through the ok button of the my-videos screen, and
        // AppTest.next picks up the activity that the tap started.
        mine = Robolectric.buildActivity(MyRecordVideoActivity.class).setup().get();
        mine.findViewById(R.id.btnOk).performClick();
        recorder = AppTest.next(mine, RecordVideosActivity.class);
    }

    /** Starts a take, lets it run that long (the countdown ticking), and taps the button again. */
    private void take(long millis) {
        // The first tap starts recording, and the ok button stays hidden while a take runs.
        recorder.findViewById(R.id.ivStartRecord).performClick();
        assertEquals(View.GONE, recorder.findViewById(R.id.btnOk).getVisibility());
        // The deadline is an absolute clock time, so take(2100) keeps polling until more than 2.1
        // s have passed since this line.
        long end = System.currentTimeMillis() + millis;
        AppTest.until("the take", () -> System.currentTimeMillis() > end);
        recorder.findViewById(R.id.ivStartRecord).performClick();
    }

    @Test
    public void aTakeIsKept() {
        recorder.findViewById(R.id.ivStartRecord).performClick();
        RecordVideoActivityTest.assertPortraitVideoShape(recorder);
        // The counter starts at 01:00 (the delete test sees it reset there), so reading 00:57
        // means about three seconds have run. The extra 100 ms wait after it is a margin before
        // the stop tap.
        AppTest.until("the countdown", () -> "00:57".equals(text(recorder, R.id.tvTime)));
        long end = System.currentTimeMillis() + 100;
        AppTest.until("a moment", () -> System.currentTimeMillis() > end);
        recorder.findViewById(R.id.ivStartRecord).performClick();

        // Once a take stops, the time label shows the confirm text instead of a time.
        assertEquals("确定", text(recorder, R.id.tvTime));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.btnOk).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.ivDelete).getVisibility());
        recorder.findViewById(R.id.btnOk).performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
    }

    @Test
    public void aTakeIsDeleted() {
        // 2100 ms is just past two seconds, so the take is long enough to keep; only the deletion
        // is under test here.
        take(2100);
        recorder.findViewById(R.id.ivDelete).performClick();
        assertEquals("确定删除此视频吗？", confirm());

        // After the confirmation, the screen is back to its starting state: full minute, record
        // button shown, ok hidden.
        assertEquals("01:00", text(recorder, R.id.tvTime));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.ivStartRecord).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.btnOk).getVisibility());
        // performClick still runs the handler of a hidden view, which is how the test shows that
        // nothing is left to keep.
        recorder.findViewById(R.id.btnOk).performClick();
        assertEquals("不存在录制视频", toast());
        assertFalse(recorder.isFinishing());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aTakeUnderTwoSecondsIsNotKept() {
        // 300 ms is below the two-second floor. onOk is called directly with a null view, so the
        // handler must not need its argument.
        take(300);
        recorder.onOk(null);

        assertEquals("不存在录制视频", toast());
        assertFalse(recorder.isFinishing());
    }

    @Test
    public void leavingWithoutATake() {
        // Backing out before any take gives a cancelled result with no intent, so the caller gets
        // no video.
        recorder.onBack(null);

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertNull(shadowOf(recorder).getResultIntent());
    }
}
