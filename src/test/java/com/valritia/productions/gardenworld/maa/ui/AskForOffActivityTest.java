/*
 * Robolectric tests for the leave request form, built directly by Robolectric. pick() fills the
 * start or end field through the date-and-time dialog that the field opens. timesum() and
 * confirm() find their buttons by position in the layout, because they are reached that way rather
 * than by id. The tests check the summed duration and the validation toasts, in the order the form
 * checks them.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 请假 form (reached by intent only; the swipe screens open 宝宝请假): start and end, the time between
 * them, and the reason.
 */
@RunWith(RobolectricTestRunner.class)
public class AskForOffActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Touches a time field and sets the date and time dialog it opens. */
    private static void pick(AskForOffActivity screen, int field, Calendar day, int hour, int minute) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough for the field to open its dialog, so no click or
        // ACTION_UP is sent.
        screen.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The newest alert dialog is the one this touch just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DATE));
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(minute);
        // Pressing the positive button writes the chosen date and time into the field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any posted work before the test reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AskForOffActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** The form's own buttons: 计算 (timesum) and 提交 (confirm), by their place in the layout. */
    private static void timesum(AskForOffActivity screen) {
        ((ViewGroup) screen.findViewById(R.id.all_time).getParent()).getChildAt(1).performClick();
    }

    /**
     * The submit button is the view right after the reason field in their shared parent.
     */
    private static void confirm(AskForOffActivity screen) {
        ViewGroup form = (ViewGroup) screen.findViewById(R.id.dtl).getParent();
        form.getChildAt(form.indexOfChild(screen.findViewById(R.id.dtl)) + 1).performClick();
    }

    @Test
    public void timeBetweenIsSummed() {
        AskForOffActivity screen = Robolectric.buildActivity(AskForOffActivity.class).setup().get();
        // The start is 08:05 today and the end is 10:35 tomorrow: 26 h 30 min, shown as 1 day 2
        // hours 30 minutes.
        pick(screen, R.id.s_time, day(0), 8, 5);
        pick(screen, R.id.e_time, day(1), 10, 35);
        // The date is zero-padded, but the hour and minute are not ("8:5").
        assertEquals(String.format("%1$tY-%1$tm-%1$td  8:5", day(0)), text(screen, R.id.s_time));
        timesum(screen);
        assertEquals("1天2小时30分", text(screen, R.id.all_time));
    }

    @Test
    public void timesAndReasonAreChecked() {
        AskForOffActivity screen = Robolectric.buildActivity(AskForOffActivity.class).setup().get();
        // With no times set, each button reports the missing input with its own message.
        timesum(screen);
        assertEquals("请先选择开始与结束时间", ShadowToast.getTextOfLatestToast());
        confirm(screen);
        assertEquals("请选择开始与结束时间，并填写请假事由", ShadowToast.getTextOfLatestToast());

        // The start is one day after the end, so both buttons reject the pair.
        pick(screen, R.id.s_time, day(1), 9, 0);
        pick(screen, R.id.e_time, day(0), 9, 0);
        timesum(screen);
        assertEquals("请确认结束时间大于开始时间", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.dtl)).setText("看病");
        // Clearing the toasts makes sure the final assertion sees a toast from submit, not the one
        // left by the duration button.
        ShadowToast.reset();
        confirm(screen);
        assertEquals("请确认结束时间大于开始时间", ShadowToast.getTextOfLatestToast());
    }
}
