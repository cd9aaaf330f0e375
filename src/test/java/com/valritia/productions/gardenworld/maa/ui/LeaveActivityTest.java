/*
 * open() reaches the leave screen from the attendance menu by tapping the parent of an icon.
 * pickTime drives the custom time dialog, stepping the hour and minute until the shown values
 * match, and fillIn uses it with the shared date picker to ask for leave from today 08:30 to
 * tomorrow 17:00 with a reason. The tests check what the screen shows and what reaches the store's
 * leave table: 12-hour times turned into 24-hour ones, the end date moving with a later start,
 * each validation toast in order, and a failed send retried from its dialog after the sessions are
 * restored. day(n) is the date n days from today.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 宝宝请假: the leave request of the child, its dates, times, days and reason, sent to the school.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveActivityTest {

    /**
     * The toast shown after a successful send; it is package-visible so other tests can wait on
     * it.
     */
    static final String SENT = "请假申请已提交";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** 考勤 → 请假. */
    static LeaveActivity open(MainAttendanceActivity menu) {
        ((View) menu.findViewById(R.id.imgleft03).getParent()).performClick();
        // The tap starts the leave screen from the menu.
        return AppTest.next(menu, LeaveActivity.class);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Sets the time dialog the screen has just shown to AM or PM, hour and minute, and confirms it. */
    static void pickTime(boolean pm, int hour, int minute) {
        // Takes the most recent dialog, so it must be called right after the tap that opened the
        // time dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // layDayA is tapped for PM and layDayB for AM.
        dialog.findViewById(pm ? R.id.layDayA : R.id.layDayB).performClick();
        // Taps layHourA while the shown hour is below the target and layHourB while it is above,
        // reading it again after each tap; each tap must move the hour towards the target, or the
        // loop does not end.
        while (Integer.parseInt(text(dialog, R.id.tvHour)) != hour) {
            dialog.findViewById(Integer.parseInt(text(dialog, R.id.tvHour)) < hour ? R.id.layHourA : R.id.layHourB).performClick();
        }
        // The same stepping for the minutes, for example until 30 is shown.
        while (Integer.parseInt(text(dialog, R.id.tvMin)) != minute) {
            dialog.findViewById(Integer.parseInt(text(dialog, R.id.tvMin)) < minute ? R.id.layMinA : R.id.layMinB).performClick();
        }
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Runs the tasks posted to the main looper, so the screen shows the chosen time before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today AM 08:30 to tomorrow PM 05:00, for a fever. */
    static void fillIn(LeaveActivity screen) {
        // The start date stays today; only the start time is set.
        screen.findViewById(R.id.layStartTimes).performClick();
        pickTime(false, 8, 30);
        screen.findViewById(R.id.layEndDate).performClick();
        MainAttendanceActivityTest.pickDate(day(1));
        screen.findViewById(R.id.layEndTimes).performClick();
        // PM 05:00, which the store receives as 17:00.
        pickTime(true, 5, 0);
        ((EditText) screen.findViewById(R.id.reason)).setText("发烧，在家休息");
    }

    private static String text(LeaveActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void leaveIsSentToTheSchool() {
        LeaveActivity screen = open(MainAttendanceActivityTest.open());
        assertEquals("小明", text(screen, R.id.name));
        // The pattern pads the day but not the month, as the screen writes it.
        assertEquals(new SimpleDateFormat("yyyy年M月dd日").format(day(0).getTime()), text(screen, R.id.beginDate));
        fillIn(screen);
        assertEquals("AM 08:30", text(screen, R.id.tvStartTimes));
        assertEquals("PM 05:00", text(screen, R.id.tvEndTimes));
        // Today through tomorrow counts as 2 days.
        assertEquals("2", text(screen, R.id.leaveDays));

        screen.findViewById(R.id.leaveBtn).performClick();
        // The toast comes after the server reply, so it is polled.
        AppTest.until("the answer", () -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        List<JSONObject> leaves = Backend.store().rows("leave");
        assertEquals(1, leaves.size());
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("5001", leaves.get(0).getString("child_id"));
        // AM 08:30 is stored as 08:30:00 on today's date.
        assertEquals(date.format(day(0).getTime()) + " 08:30:00", leaves.get(0).getString("bgdate"));
        // PM 05:00 is stored as 17:00:00 on tomorrow's date.
        assertEquals(date.format(day(1).getTime()) + " 17:00:00", leaves.get(0).getString("enddate"));
        assertEquals("2", leaves.get(0).getString("daynum"));
        assertEquals("发烧，在家休息", leaves.get(0).getString("cause"));
    }

    @Test
    public void twelveIsNoonInPmAndMidnightInAm() {
        LeaveActivity screen = open(MainAttendanceActivityTest.open());
        fillIn(screen);
        screen.findViewById(R.id.layStartTimes).performClick();
        // Twelve is special: PM 12:30 becomes 12:30:00 and AM 12:00 becomes 00:00:00, both checked
        // below.
        pickTime(true, 12, 30);
        screen.findViewById(R.id.layEndTimes).performClick();
        pickTime(false, 12, 0);

        screen.findViewById(R.id.leaveBtn).performClick();
        AppTest.until("the answer", () -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(date.format(day(0).getTime()) + " 12:30:00", Backend.store().rows("leave").get(0).getString("bgdate"));
        assertEquals(date.format(day(1).getTime()) + " 00:00:00", Backend.store().rows("leave").get(0).getString("enddate"));
    }

    @Test
    public void startDateMovesTheEndDateWithIt() {
        LeaveActivity screen = open(MainAttendanceActivityTest.open());
        screen.findViewById(R.id.layStartDate).performClick();
        // A start three days ahead would come after today's end date, so the screen moves the end
        // to the same day and the count becomes 1.
        MainAttendanceActivityTest.pickDate(day(3));
        String shown = new SimpleDateFormat("yyyy年M月dd日").format(day(3).getTime());
        assertEquals(shown, text(screen, R.id.beginDate));
        assertEquals(shown, text(screen, R.id.endDate));
        assertEquals("1", text(screen, R.id.leaveDays));
    }

    @Test
    public void eachFieldIsChecked() {
        LeaveActivity screen = open(MainAttendanceActivityTest.open());
        View send = screen.findViewById(R.id.leaveBtn);
        send.performClick();
        // With nothing filled in, the reason is the first field checked.
        assertEquals("请假原因不许为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.reason)).setText("发烧");
        ((EditText) screen.findViewById(R.id.leaveDays)).setText("");
        send.performClick();
        assertEquals("请假天数不许为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.leaveDays)).setText("0");
        // Zero days is refused with its own message.
        send.performClick();
        assertEquals("请假时间段不正确，请重新确认", ShadowToast.getTextOfLatestToast());

        // the times not chosen
        ((EditText) screen.findViewById(R.id.leaveDays)).setText("1");
        send.performClick();
        // The times were never chosen, so the send fails with the general failure message.
        assertEquals("请假失败，请重新提交！", ShadowToast.getTextOfLatestToast());

        // ending before it starts
        fillIn(screen);
        screen.findViewById(R.id.layEndDate).performClick();
        // The end date is moved to yesterday, before the start.
        MainAttendanceActivityTest.pickDate(day(-1));
        send.performClick();
        assertEquals("请假开始时间不能超过结束时间", ShadowToast.getTextOfLatestToast());
        // None of the refused sends stored a row.
        assertEquals(0, Backend.store().rows("leave").size());
    }

    @Test
    public void failedRequestCanBeSentAgain() {
        LeaveActivity screen = open(MainAttendanceActivityTest.open());
        fillIn(screen);
        // The sessions are removed so the server rejects the send, and kept so they can be put
        // back.
        List<JSONObject> sessions = MainAttendanceActivityTest.dropSessions();
        screen.findViewById(R.id.leaveBtn).performClick();
        // Waits for a dialog that has tvContent, since a date or time picker without it may still
        // be the most recent dialog.
        AppTest.until("the failure", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvContent) != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("您提交的请假申请失败！", text(failed, R.id.tvContent));
        assertEquals(0, Backend.store().rows("leave").size());

        // The sessions are restored before confirming, so the send that the confirm button makes
        // again succeeds.
        MainAttendanceActivityTest.restoreSessions(sessions);
        failed.findViewById(R.id.btnConfirm).performClick();
        AppTest.until("the answer", () -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one row, because the failed attempt stored nothing.
        assertEquals(1, Backend.store().rows("leave").size());
    }
}
