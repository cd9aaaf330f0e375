/*
 * Reaches the day's card-record screen from the day attendance screen and checks the swipe rows,
 * each with its photo, the left arrow stepping back a day, the date window, and the error image
 * for a day without swipes. day(offset) from MainAttendanceActivityTest gives a calendar shifted
 * by whole days from today. Expected dates are built from it, so the checks hold on any run date.
 * The seeded backend has two swipes today, two yesterday ending at 17:02:45, and none the day
 * before.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 日考勤记录: the card swipes of one day, with their photos.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRecordActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** 日考勤 → 刷卡记录 of today. */
    private static CardRecordActivity open() {
        // AttendanceActivityTest.open() yields the day attendance screen; its btnRecord button
        // starts this one.
        AttendanceActivity attendance = AttendanceActivityTest.open();
        attendance.findViewById(R.id.btnRecord).performClick();
        return AppTest.next(attendance, CardRecordActivity.class);
    }

    private static String swipe(ListView list, int row) {
        // getChildAt indexes laid-out row views, so the row must already be on screen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.timeText)).getText().toString();
    }

    @Test
    public void listsTheDaysSwipesWithTheirPhotos() {
        CardRecordActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.recordList);
        // Waits until both of today's rows are laid out before reading them.
        AppTest.until("the swipes", () -> list.getChildCount() == 2);
        // Formats today with the same pattern the rows use, so the expected text follows the run
        // date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(day(0).getTime());
        assertEquals("刷卡时间：" + today + " 08:01:12", swipe(list, 0));
        assertEquals("刷卡时间：" + today + " 11:35:00", swipe(list, 1));
        ImageView photo = (ImageView) list.getChildAt(0).findViewById(R.id.recordImg);
        // The swipe photo loads after the row is shown, so the test waits for it.
        AppTest.until("the swipe photo", () -> photo.getDrawable() != null);

        ((ViewGroup) screen.findViewById(R.id.tvTitle).getParent()).getChildAt(2).performClick();
        assertEquals(LeaveActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void earlierDaysAndADayWithoutSwipes() {
        CardRecordActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.recordList);
        AppTest.until("today's swipes", () -> list.getChildCount() == 2);
        screen.findViewById(R.id.layLeft).performClick();
        // Both days have two rows, so the count alone can't tell them apart; yesterday's last
        // swipe, 17:02:45, marks the change.
        AppTest.until("yesterday's swipes", () -> list.getChildCount() == 2 && swipe(list, 1).endsWith("17:02:45"));

        // A second tap moves two days back, which has no swipes, so the error layout shows
        // instead.
        screen.findViewById(R.id.layLeft).performClick();
        AppTest.until("the answer", () -> screen.findViewById(R.id.layError).getVisibility() == View.VISIBLE);
        // getCreatedFromResId identifies which drawable resource was set as the error image's
        // background.
        assertEquals(R.drawable.nofind,
                shadowOf(((ImageView) screen.findViewById(R.id.ivError)).getBackground()).getCreatedFromResId());
    }

    @Test
    public void dayPickedInTheDateWindow() {
        CardRecordActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.recordList);
        AppTest.until("today's swipes", () -> list.getChildCount() == 2);
        // rlayCenter opens the date window; pickDate then chooses yesterday in it.
        screen.findViewById(R.id.rlayCenter).performClick();
        MainAttendanceActivityTest.pickDate(day(-1));
        AppTest.until("that day's swipes", () -> list.getChildCount() == 2 && swipe(list, 1).endsWith("17:02:45"));
        // The title uses pattern yyyy年M月d, with no leading zeros on month or day.
        assertEquals(new SimpleDateFormat("yyyy年M月d").format(day(-1).getTime()),
                ((TextView) screen.findViewById(R.id.tvtd)).getText().toString());
    }
}
