/*
 * Checks the 课程 chooser's two entries and their "new" badges against the backend that setUp
 * starts. open() logs in and waits for the school tab's private reminders field, read by
 * reflection, to be filled, because the badges are computed from those counts. Only then does it
 * open the function and take the chooser it started. One test taps each entry and sees the right
 * screen start and its badge hide. The other lets both screens load their data and then opens a
 * fresh chooser, to show that the seen state outlasts the first chooser.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * 课程 (function 1003): 课程查看, the timetable and the parent-child homework, each with a "new" badge
 * when the school has published something the parent has not seen.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonChooseActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Logs in and opens 课程 once the school tab has its red-dot counts (the badges come from them). */
    static LessonChooseActivity open() {
        MainActivity main = AppTest.login("13800000001", "123456");
        Fragment school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02");
        // Opening the function before reminders is non-null would race the reminder request, and
        // the badge checks would not be reliable.
        AppTest.until("the red-dot counts", () -> ReflectionHelpers.getField(school, "reminders") != null);
        // The attendance tests' openFunction taps iv03 on page 0 of the school tab's grid, which
        // is where 课程 sits for this account.
        MainAttendanceActivityTest.openFunction(main, 0, R.id.iv03);
        return AppTest.next(main, LessonChooseActivity.class);
    }

    /**
     * Returns the badge view's visibility: View.VISIBLE while something is new, View.GONE once it
     * has been seen.
     */
    private static int badge(LessonChooseActivity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void badgesShowWhatIsNewAndEachEntryOpensItsScreen() {
        LessonChooseActivity screen = open();
        assertEquals(View.VISIBLE, badge(screen, R.id.tvRcourse));
        assertEquals(View.VISIBLE, badge(screen, R.id.tvRhomework));

        ((View) screen.findViewById(R.id.imgleft01).getParent()).performClick();
        // getNextStartedActivity only reports the intent and does not create the screen, yet the
        // badge is already gone, so hiding it does not wait for the timetable to load.
        assertEquals(LessonActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, badge(screen, R.id.tvRcourse));

        ((View) screen.findViewById(R.id.imgleft02).getParent()).performClick();
        assertEquals(LessonHomeworkActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, badge(screen, R.id.tvRhomework));
    }

    @Test
    public void badgesAreGoneOnceTheParentHasSeenBoth() {
        LessonChooseActivity screen = open();
        ((View) screen.findViewById(R.id.imgleft01).getParent()).performClick();
        // Unlike the first test, both screens are really created and left to load, so whatever
        // they record on loading has happened before the chooser is reopened.
        LessonActivity timetable = AppTest.next(screen, LessonActivity.class);
        ListView lessons = (ListView) timetable.findViewById(R.id.course_listview);
        AppTest.until("the timetable", () -> lessons.getChildCount() > 0);
        ((View) screen.findViewById(R.id.imgleft02).getParent()).performClick();
        LessonHomeworkActivity homework = AppTest.next(screen, LessonHomeworkActivity.class);
        AppTest.until("the homework", () -> LessonHomeworkActivityTest.rows(homework) > 0);

        // A second login and a new chooser instance mean the hidden badges must come from stored
        // state, not from the first chooser's views.
        LessonChooseActivity again = open();
        assertEquals(View.GONE, badge(again, R.id.tvRcourse));
        assertEquals(View.GONE, badge(again, R.id.tvRhomework));
    }
}
