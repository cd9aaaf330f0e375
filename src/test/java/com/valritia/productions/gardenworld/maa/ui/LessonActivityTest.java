/*
 * Drives the timetable screen the way a parent reaches it, from the 课程 chooser, against the
 * backend that setUp starts before each test. open() is the shared entry point: it taps the
 * timetable entry, takes the started LessonActivity and waits until today's three lessons are laid
 * out, so both tests begin from the same state. One test checks the date header and the rows for a
 * morning and an afternoon lesson. The other steps forward day by day, reaches a day with no
 * lessons, and then picks today again through the date picker.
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
 * 课程安排: the day's timetable of the child's class, day by day.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** 课程 → 课程表, with today's lessons shown. */
    private static LessonActivity open() {
        // The click goes to the parent of the imgleft01 icon, not to the icon itself, in the same
        // way as the chooser's own tests.
        LessonChooseActivity choice = LessonChooseActivityTest.open();
        ((View) choice.findViewById(R.id.imgleft01).getParent()).performClick();
        LessonActivity screen = AppTest.next(choice, LessonActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.course_listview);
        // Waiting on the child count lets the asynchronous load finish before any assertion; the
        // backend serves three lessons for today.
        AppTest.until("today's lessons", () -> list.getChildCount() == 3);
        return screen;
    }

    /**
     * Fails with a ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysLessonsMorningAndAfternoon() {
        LessonActivity screen = open();
        // The header shows today as yyyy年MM月dd, with no trailing 日, so the expected string follows
        // the date of the run.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd").format(day(0).getTime()),
                ((TextView) screen.findViewById(R.id.tvtd)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.course_listview);
        View first = list.getChildAt(0);
        assertEquals("授课时间：第1节", text(first, R.id.list_time));
        assertEquals("晨间活动", text(first, R.id.list_course));
        assertEquals("备注：户外早操", text(first, R.id.list_note));
        // Row 0 is a morning lesson and row 2 an afternoon one, so the btnAMPM label is checked on
        // both sides of the split.
        assertEquals("上午", text(first, R.id.btnAMPM));
        assertEquals("美术", text(list.getChildAt(2), R.id.list_course));
        assertEquals("下午", text(list.getChildAt(2), R.id.btnAMPM));
    }

    @Test
    public void nextDaysAndADayWithoutLessons() {
        LessonActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.course_listview);
        // tvtod moves the timetable on one day, and the list must shrink to the single lesson
        // served for tomorrow.
        screen.findViewById(R.id.tvtod).performClick();
        AppTest.until("tomorrow's lesson", () -> list.getChildCount() == 1);
        assertEquals("数学", text(list.getChildAt(0), R.id.list_course));

        screen.findViewById(R.id.imgTurnright).performClick();
        // The day after has no lessons. The toast and the emptied list both come after the request
        // returns, so each is awaited.
        AppTest.until("the answer", () -> "没有查询到这一天排课信息".equals(ShadowToast.getTextOfLatestToast()));
        AppTest.until("the list emptied", () -> list.getChildCount() == 0);

        screen.findViewById(R.id.tvtd).performClick();
        // Tapping the date header opens a picker, and choosing today refills the list, which shows
        // that an empty day does not block later loads.
        MainAttendanceActivityTest.pickDate(day(0));
        AppTest.until("today's lessons", () -> list.getChildCount() == 3);
    }
}
