/*
 * Tests the leave-query screen against leaves filed through LeaveActivity from the same attendance
 * menu. The screen shows one month at a time, and the month changes with the left arrow or through
 * the date window. An empty answer shows the error layout with the nofind picture, and a failed
 * request shows the refresh picture, which retries on click. Expected dates come from
 * MainAttendanceActivityTest.day, so they follow the current date.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 请假查询: the child's leave requests month by month.
 */
@RunWith(RobolectricTestRunner.class)
public class FindLeaveActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /**
     * The menu entry is the parent of the imgleft04 image, so the click goes to that parent.
     */
    private static FindLeaveActivity open(MainAttendanceActivity menu) {
        ((View) menu.findViewById(R.id.imgleft04).getParent()).performClick();
        return AppTest.next(menu, FindLeaveActivity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Tells the empty case from the failure case by the drawable resource the error image's
     * background was created from.
     */
    private static int errorPicture(FindLeaveActivity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.ivError)).getBackground()).getCreatedFromResId();
    }

    private static boolean errorShown(FindLeaveActivity screen) {
        return screen.findViewById(R.id.layError).getVisibility() == View.VISIBLE;
    }

    @Test
    public void appliedLeaveShowsInTheRecords() {
        MainAttendanceActivity menu = MainAttendanceActivityTest.open();
        LeaveActivity leave = LeaveActivityTest.open(menu);
        LeaveActivityTest.fillIn(leave);
        leave.findViewById(R.id.leaveBtn).performClick();
        // Waiting for the sent toast makes sure the leave is stored before the query screen asks
        // for it.
        AppTest.until("the leave to be sent", () -> LeaveActivityTest.SENT.equals(ShadowToast.getTextOfLatestToast()));

        FindLeaveActivity screen = open(menu);
        ListView list = (ListView) screen.findViewById(R.id.lvfindleave);
        // getChildCount counts laid-out rows, so the wait ends only after the answer has arrived
        // and its row is drawn.
        AppTest.until("the month's leaves", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("小明", text(row, R.id.leaveperson));
        assertEquals(date.format(day(0).getTime()), text(row, R.id.dateLeave));
        // The leave fillIn makes runs from 08:30 today to 17:00 tomorrow, which the row counts as
        // 2 days.
        assertEquals(date.format(day(0).getTime()) + " 08:30:00", text(row, R.id.startdate));
        assertEquals(date.format(day(1).getTime()) + " 17:00:00", text(row, R.id.enddate));
        assertEquals("2", text(row, R.id.leavedays));
        assertEquals("发烧，在家休息", text(row, R.id.reason));
    }

    @Test
    public void monthsWithoutLeaveShowNothingFound() {
        FindLeaveActivity screen = open(MainAttendanceActivityTest.open());
        // The title uses a year then 年 then a two-digit month pattern. It shows today's month
        // before any answer arrives.
        assertEquals(new SimpleDateFormat("yyyy年MM").format(day(0).getTime()),
                ((TextView) screen.findViewById(R.id.tvtd)).getText().toString());
        AppTest.until("the answer", () -> errorShown(screen));
        assertEquals(R.drawable.nofind, errorPicture(screen));

        // The left arrow steps back one month. The expected title subtracts a month with Calendar,
        // which also rolls January back to December of the year before.
        screen.findViewById(R.id.imgTurnleft).performClick();
        Calendar month = day(0);
        month.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy年MM").format(month.getTime()),
                ((TextView) screen.findViewById(R.id.tvtd)).getText().toString());
        AppTest.until("the answer", () -> errorShown(screen));
        assertEquals(R.drawable.nofind, errorPicture(screen));
    }

    @Test
    public void monthPickedInTheDateWindow() {
        MainAttendanceActivity menu = MainAttendanceActivityTest.open();
        // 365 days back always lands in the previous year, so this leave can never show in the
        // month the screen opens on.
        Calendar lastYear = day(-365);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        LeaveActivity leave = LeaveActivityTest.open(menu);
        // Picking the start date first moves the leave to last year. The final assertion shows
        // that its start time keeps 08:30 on that day.
        leave.findViewById(R.id.layStartDate).performClick();
        MainAttendanceActivityTest.pickDate(lastYear);
        LeaveActivityTest.fillIn(leave);
        leave.findViewById(R.id.leaveBtn).performClick();
        AppTest.until("the leave to be sent", () -> LeaveActivityTest.SENT.equals(ShadowToast.getTextOfLatestToast()));

        FindLeaveActivity screen = open(menu);
        // The screen first answers for the current month, which has no leave here, before the
        // other month is picked.
        AppTest.until("this month's answer", () -> errorShown(screen));
        screen.findViewById(R.id.tvtd).performClick();
        // Picking a day in the date window switches the screen to that day's month and queries it.
        MainAttendanceActivityTest.pickDate(lastYear);
        ListView list = (ListView) screen.findViewById(R.id.lvfindleave);
        AppTest.until("that month's leaves", () -> list.getChildCount() == 1);
        assertEquals(date.format(lastYear.getTime()) + " 08:30:00", text(list.getChildAt(0), R.id.startdate));
    }

    @Test
    public void failedRequestOffersARetry() {
        MainAttendanceActivity menu = MainAttendanceActivityTest.open();
        // dropSessions empties the backend's sessions, so the screen's first query fails. It
        // returns the removed rows so restoreSessions can put them back.
        List<JSONObject> sessions = MainAttendanceActivityTest.dropSessions();
        FindLeaveActivity screen = open(menu);
        AppTest.until("the failure", () -> errorShown(screen));
        assertEquals(R.drawable.refresh, errorPicture(screen));

        MainAttendanceActivityTest.restoreSessions(sessions);
        screen.findViewById(R.id.ivError).performClick();
        // The retry succeeds, but the month has no leave. The error layout stays visible, and its
        // picture changes from refresh to nofind.
        AppTest.until("the answer", () -> errorShown(screen) && errorPicture(screen) == R.drawable.nofind);
    }
}
