/*
 * Robolectric tests for the daily attendance screen. open() comes in from the attendance menu and
 * waits for today's swipes to load. The tests then move between days with layLeft, layRight or the
 * date window and read the four time fields. They also check the error panel and its retry, the
 * swipe-records intent, and a leave request sent from this screen. The seed holds swipes for today
 * and the two days before.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 日考勤: the child's morning and afternoon swipes, day by day.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {

    /**
     * This is the text a time field shows when there is no swipe; open() waits until the morning
     * field leaves it.
     */
    private static final String NONE = "--:--:--";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** 考勤 → 签到, as the user opens it, with today's swipes shown. */
    static AttendanceActivity open() {
        MainAttendanceActivity menu = MainAttendanceActivityTest.open();
        ((View) menu.findViewById(R.id.imgleft01).getParent()).performClick();
        AttendanceActivity screen = AppTest.next(menu, AttendanceActivity.class);
        // Swipes load asynchronously, so the screen is returned only after today's morning time
        // has replaced the placeholder.
        AppTest.until("today's swipes", () -> !NONE.equals(text(screen, R.id.tvma)));
        return screen;
    }

    /**
     * Package-visible and typed to any Activity so that other tests can reuse it.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Morning in, noon out, afternoon in, afternoon out. */
    private static void assertTimes(AttendanceActivity screen, String... times) {
        assertEquals(times[0], text(screen, R.id.tvma));
        assertEquals(times[1], text(screen, R.id.tvml));
        assertEquals(times[2], text(screen, R.id.tvaa));
        assertEquals(times[3], text(screen, R.id.tval));
    }

    private static int errorPicture(AttendanceActivity screen) {
        // This reads the resource id the error image was built from, which tells the empty-day
        // picture from the retry picture.
        return shadowOf(((ImageView) screen.findViewById(R.id.ivError)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsTodaysSwipes() {
        AttendanceActivity screen = open();
        // On opening, the date is zero-padded; a date picked in the window is shown without
        // padding.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd").format(day(0).getTime()), text(screen, R.id.tvtd));
        // Today's seed has three swipes; the afternoon leaving time is still missing.
        assertTimes(screen, "08:01:12", "11:35:00", "14:20:00", NONE);
    }

    @Test
    public void earlierDaysIncludingTheTwoSwipeMode() {
        AttendanceActivity screen = open();
        // layLeft steps back one day; the test waits on tval because only yesterday has a value
        // there.
        screen.findViewById(R.id.layLeft).performClick();
        AppTest.until("yesterday's swipes", () -> "17:02:45".equals(text(screen, R.id.tval)));
        assertTimes(screen, "08:05:40", "11:32:10", "14:25:00", "17:02:45");

        // two swipes a day: arrival, and leaving in the afternoon
        screen.findViewById(R.id.layLeft).performClick();
        // Two days ago has only arrival and afternoon leaving, so the middle fields show the
        // placeholder.
        AppTest.until("the swipes of two days ago", () -> "07:58:00".equals(text(screen, R.id.tvma)));
        assertTimes(screen, "07:58:00", NONE, NONE, "17:10:00");
    }

    @Test
    public void dayPickedInTheDateWindow() {
        AttendanceActivity screen = open();
        // rlayCenter opens the date window, and the picked day is loaded as if reached by
        // stepping.
        screen.findViewById(R.id.rlayCenter).performClick();
        MainAttendanceActivityTest.pickDate(day(-1));
        AppTest.until("that day's swipes", () -> "17:02:45".equals(text(screen, R.id.tval)));
        assertEquals(new SimpleDateFormat("yyyy年M月d").format(day(-1).getTime()), text(screen, R.id.tvtd));
    }

    @Test
    public void dayWithoutSwipesShowsNothingFound() {
        AttendanceActivity screen = open();
        // layRight goes to tomorrow, which has no swipes, so the error panel replaces the main
        // panel.
        screen.findViewById(R.id.layRight).performClick();
        AppTest.until("the answer", () -> screen.findViewById(R.id.layError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.layMain).getVisibility());
        assertEquals(R.drawable.nofind, errorPicture(screen));
    }

    @Test
    public void failedRequestOffersARetry() {
        AttendanceActivity screen = open();
        // The sessions are removed so the next request fails; they are kept so that they can be
        // restored for the retry.
        List<JSONObject> sessions = MainAttendanceActivityTest.dropSessions();
        screen.findViewById(R.id.layLeft).performClick();
        AppTest.until("the failure", () -> screen.findViewById(R.id.layError).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.refresh, errorPicture(screen));

        MainAttendanceActivityTest.restoreSessions(sessions);
        // Tapping the retry picture reloads the day on show, which is still yesterday.
        screen.findViewById(R.id.ivError).performClick();
        AppTest.until("yesterday's swipes", () -> "17:02:45".equals(text(screen, R.id.tval)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layMain).getVisibility());
    }

    @Test
    public void swipeRecordsOfTheShownDay() {
        AttendanceActivity screen = open();
        screen.findViewById(R.id.layLeft).performClick();
        // After stepping back, the records screen gets the shown day, not today, as a "date" in
        // yyyy-MM-dd form.
        screen.findViewById(R.id.btnRecord).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CardRecordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day(-1).getTime()), started.getStringExtra("date"));
    }

    @Test
    public void leaveAskedFromTheDaysAttendanceReachesTheSchool() {
        AttendanceActivity screen = open();
        ((ViewGroup) screen.findViewById(R.id.tvTitle).getParent()).getChildAt(2).performClick();
        // The third child of the title's parent opens LeaveActivity.
        LeaveActivity leave = AppTest.next(screen, LeaveActivity.class);
        LeaveActivityTest.fillIn(leave);
        leave.findViewById(R.id.leaveBtn).performClick();

        AppTest.until("the answer", () -> LeaveActivityTest.SENT.equals(ShadowToast.getTextOfLatestToast()));
        // The cause filled in on the leave screen is stored under the seeded child's id.
        assertEquals("发烧，在家休息", Backend.store().find("leave", "child_id", "5001").getString("cause"));
    }
}
