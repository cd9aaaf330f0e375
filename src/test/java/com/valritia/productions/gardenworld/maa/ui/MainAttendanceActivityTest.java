package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.Datepicker.WheelView;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * 考勤 (function 1002 of the school tab): the attendance menu and the four screens it opens. Also
 * what the attendance, leave, health, meals and lessons tests share: opening a function of the
 * school tab, picking a date in the date window, and a server that has lost the session.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAttendanceActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Taps a function icon of the school tab, on its page (0 to 2), as the user swipes to it. */
    static void openFunction(MainActivity main, int page, int iconId) {
        View school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02").getView();
        ViewPager pages = (ViewPager) school.findViewById(R.id.viewpager);
        AppTest.until("the school tab's functions", () -> pages.getAdapter() != null);
        pages.setCurrentItem(page, false);
        AppTest.until("the function icon", () -> {
            View icon = school.findViewById(iconId);
            return icon != null && icon.hasOnClickListeners();
        });
        school.findViewById(iconId).performClick();
    }

    /** Logs in as 小明妈妈 (child 小明) and opens 考勤. */
    static MainAttendanceActivity open() {
        MainActivity main = AppTest.login("13800000001", "123456");
        openFunction(main, 0, R.id.iv02);
        return AppTest.next(main, MainAttendanceActivity.class);
    }

    /** Picks a day in the date window the screen has just shown, and confirms it. */
    static void pickDate(Calendar day) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = window.getContentView();
        int firstYear = Calendar.getInstance().get(Calendar.YEAR) - 10;
        ((WheelView) view.findViewById(R.id.date_year)).setCurrentItem(day.get(Calendar.YEAR) - firstYear);
        ((WheelView) view.findViewById(R.id.date_month)).setCurrentItem(day.get(Calendar.MONTH));
        ((WheelView) view.findViewById(R.id.date_day)).setCurrentItem(day.get(Calendar.DATE) - 1);
        view.findViewById(R.id.date_confirm).performClick();
    }

    /** Today moved by some days. */
    static Calendar day(int shift) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, shift);
        return c;
    }

    /** The server forgets every session (as when it restarts); returns them for restoreSessions. */
    static List<JSONObject> dropSessions() {
        List<JSONObject> sessions = new ArrayList<JSONObject>(Backend.store().rows("session"));
        Backend.store().rows("session").clear();
        return sessions;
    }

    static void restoreSessions(List<JSONObject> sessions) {
        Backend.store().rows("session").addAll(sessions);
    }

    @Test
    public void eachRowOpensItsScreen() {
        MainAttendanceActivity menu = open();
        assertEquals("学生出勤", ((TextView) menu.findViewById(R.id.tvTitle)).getText().toString());
        int[] rows = {R.id.imgleft01, R.id.imgleft02, R.id.imgleft03, R.id.imgleft04};
        Class<?>[] screens = {AttendanceActivity.class, AttendanceMonthActivity.class, LeaveActivity.class,
                FindLeaveActivity.class};
        for (int i = 0; i < rows.length; i++) {
            ((View) menu.findViewById(rows[i]).getParent()).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
