/*
 * Tests the temperature check screen, reached through PhysicalActivityTest.openChoice and the
 * second choice row. open waits until today's two seeded checks are listed, so every test starts
 * from a loaded day. layLeft steps one day back, and the centre title opens a date picker. day(n)
 * from MainAttendanceActivityTest gives the calendar day n days from today.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivityTest.day;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 体温检查: the child's temperature checks of a day, day by day.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalTemperActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** 健康 → 检查选择 → 体温检查, with today's checks shown. */
    private static PhysicalTemperActivity open() {
        PhysicalChooseActivity choice = PhysicalActivityTest.openChoice("13800000001");
        ((View) choice.findViewById(R.id.imgleft02).getParent()).performClick();
        PhysicalTemperActivity screen = AppTest.next(choice, PhysicalTemperActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // Two checks are seeded for today; waiting for both rows means the first load has
        // finished.
        AppTest.until("today's checks", () -> list.getChildCount() == 2);
        return screen;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysChecksOfTheChild() {
        PhysicalTemperActivity screen = open();
        assertEquals("小明", ((TextView) screen.findViewById(R.id.childName)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.listview);
        View first = list.getChildAt(0);
        // The time row shows only the date of day(0), formatted as yyyy-MM-dd after the label.
        assertEquals("检查时间:" + new SimpleDateFormat("yyyy-MM-dd").format(day(0).getTime()), text(first, R.id.checkTime));
        assertEquals("体温:36.5℃", text(first, R.id.checkTemper));
        assertEquals("体温状况:正常", text(first, R.id.checkInfo));
        assertEquals("体温:36.7℃", text(list.getChildAt(1), R.id.checkTemper));
    }

    @Test
    public void earlierDaysAndADayWithoutChecks() {
        PhysicalTemperActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // One step back shows yesterday, which has a single seeded check with a low fever note.
        screen.findViewById(R.id.layLeft).performClick();
        AppTest.until("yesterday's check", () -> list.getChildCount() == 1);
        assertEquals("体温:37.4℃", text(list.getChildAt(0), R.id.checkTemper));
        assertEquals("体温状况:低烧，已通知家长", text(list.getChildAt(0), R.id.checkInfo));

        // A second step back lands on a day without checks: the screen toasts and empties the list
        // rather than keeping yesterday's rows.
        screen.findViewById(R.id.layLeft).performClick();
        AppTest.until("the answer", () -> "今天没有测温".equals(ShadowToast.getTextOfLatestToast()));
        AppTest.until("the list emptied", () -> list.getChildCount() == 0);
    }

    @Test
    public void dayPickedInTheDateWindow() {
        PhysicalTemperActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        screen.findViewById(R.id.rlayCenter).performClick();
        // Picks yesterday in the date window. The screen loads that day and shows it in tvtd as
        // year, month and day without zero padding.
        MainAttendanceActivityTest.pickDate(day(-1));
        AppTest.until("that day's check", () -> list.getChildCount() == 1);
        assertEquals("体温:37.4℃", text(list.getChildAt(0), R.id.checkTemper));
        assertEquals(new SimpleDateFormat("yyyy年M月d").format(day(-1).getTime()),
                ((TextView) screen.findViewById(R.id.tvtd)).getText().toString());
    }
}
