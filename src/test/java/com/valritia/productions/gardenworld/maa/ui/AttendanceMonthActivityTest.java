/*
 * Robolectric tests for the monthly attendance calendar. marks() counts the small dots the
 * calendar draws by painting it onto an off-screen canvas and reading ShadowCanvas.
 * swipeDaysThisMonth() works out how many of the seed's three swipe days fall in the current
 * month, so the expected counts hold on any date. tapDay() taps a day's cell at the coordinates
 * the calendar uses. The tests check the month header, the marks, the records intent, the
 * empty-month toast and the failure toast.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.widgets.datepacker.MonthDateView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

/**
 * 月考勤: the month calendar marks the days with swipes; a day opens its swipe records.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceMonthActivityTest {

    /**
     * This toast is shown for a month with no records.
     */
    private static final String EMPTY = "没有查到该月的考勤记录！";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private static AttendanceMonthActivity open() {
        MainAttendanceActivity menu = MainAttendanceActivityTest.open();
        ((View) menu.findViewById(R.id.imgleft02).getParent()).performClick();
        return AppTest.next(menu, AttendanceMonthActivity.class);
    }

    /** The days the calendar marks: the small dots it draws under them (the chosen day has a big one). */
    private static int marks(MonthDateView calendar) {
        // A bitmap can't have zero size, so callers wait for getWidth() > 0 before counting.
        Canvas canvas = new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888));
        calendar.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Cells are width/7 by height/6 in integer division; the threshold is a quarter of the
        // smaller side, e.g. 700x600 gives 100x100 cells and 25, so the chosen day's big circle is
        // not counted.
        float small = Math.min(calendar.getWidth() / 7, calendar.getHeight() / 6) / 4f;
        int n = 0;
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            if (drawn.getDrawnCircle(i).radius < small) {
                n++;
            }
        }
        return n;
    }

    /** The seed's swipe days (today and the two days before) that fall in this month. */
    private static int swipeDaysThisMonth() {
        int n = 0;
        for (int shift = 0; shift >= -2; shift--) {
            // This counts today, yesterday and the day before when they share today's month; e.g.
            // on the 2nd, day(-2) is last month and the count is 2.
            n += day(shift).get(Calendar.MONTH) == day(0).get(Calendar.MONTH) ? 1 : 0;
        }
        return n;
    }

    /** Taps a day of the shown month, where the calendar draws it. */
    private static void tapDay(MonthDateView calendar, Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DATE, 1);
        // The 1st sits in column DAY_OF_WEEK - 1, so weeks start on Sunday; e.g. a month starting
        // on Wednesday (4) puts the 10th at index 12, row 1, column 5.
        int index = day.get(Calendar.DATE) + first.get(Calendar.DAY_OF_WEEK) - 2;
        // Each tap lands at the centre of its cell: the cell's offset plus half a cell in each
        // direction.
        float x = calendar.getWidth() / 7 * (index % 7) + calendar.getWidth() / 14f;
        float y = calendar.getHeight() / 6 * (index / 7) + calendar.getHeight() / 12f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensOnThisMonthWithItsSwipeDaysMarked() {
        AttendanceMonthActivity screen = open();
        MonthDateView calendar = (MonthDateView) screen.findViewById(R.id.monthDateView);
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(day(0).getTime()),
                ((TextView) screen.findViewById(R.id.tvtd)).getText().toString());
        // The wait covers both the first layout and the asynchronous load of the month's swipe
        // days.
        AppTest.until("the month's swipe days", () -> calendar.getWidth() > 0 && marks(calendar) == swipeDaysThisMonth());
        org.junit.Assert.assertNotEquals(EMPTY, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDayOpensItsSwipeRecords() throws Exception {
        AttendanceMonthActivity screen = open();
        MonthDateView calendar = (MonthDateView) screen.findViewById(R.id.monthDateView);
        AppTest.until("the calendar", () -> calendar.getWidth() > 0 && marks(calendar) == swipeDaysThisMonth());
        tapDay(calendar, day(0));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CardRecordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day(0).getTime()), started.getStringExtra("date"));
    }

    @Test
    public void monthsWithoutSwipesAreToldSo() {
        AttendanceMonthActivity screen = open();
        MonthDateView calendar = (MonthDateView) screen.findViewById(R.id.monthDateView);
        AppTest.until("the calendar", () -> calendar.getWidth() > 0 && marks(calendar) == swipeDaysThisMonth());
        // Resetting here means the toast count covers only the months shown from this point on.
        ShadowToast.reset();
        screen.findViewById(R.id.layLeft).performClick();
        // last month is empty too unless the seed's swipe days reach into it
        boolean lastMonthEmpty = swipeDaysThisMonth() == 3;
        AppTest.until("last month's answer", () -> lastMonthEmpty ? ShadowToast.shownToastCount() == 1
                : marks(calendar) == 3 - swipeDaysThisMonth());
        // Two months back is always empty, because the three seed days span at most two months.
        screen.findViewById(R.id.layLeft).performClick();
        Calendar twoMonthsAgo = day(0);
        twoMonthsAgo.add(Calendar.MONTH, -2);
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(twoMonthsAgo.getTime()),
                ((TextView) screen.findViewById(R.id.tvtd)).getText().toString());
        // The expected toast total is 2 when last month also toasted, else 1.
        int empty = lastMonthEmpty ? 2 : 1;
        AppTest.until("the answer", () -> ShadowToast.shownToastCount() == empty);
        assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
        assertEquals(0, marks(calendar));

        // and back to this month through the date window
        screen.findViewById(R.id.rlayCenter).performClick();
        // Picking today in the date window brings back this month's marks.
        MainAttendanceActivityTest.pickDate(day(0));
        AppTest.until("this month's swipe days", () -> marks(calendar) == swipeDaysThisMonth());
    }

    @Test
    public void failedRequestIsToldSo() {
        AttendanceMonthActivity screen = open();
        MonthDateView calendar = (MonthDateView) screen.findViewById(R.id.monthDateView);
        AppTest.until("the calendar", () -> calendar.getWidth() > 0 && marks(calendar) == swipeDaysThisMonth());
        // Sessions are not restored, so the next month's request fails.
        MainAttendanceActivityTest.dropSessions();
        screen.findViewById(R.id.layRight).performClick();
        AppTest.until("the failure", () -> "请重新进入页面请求数据！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
