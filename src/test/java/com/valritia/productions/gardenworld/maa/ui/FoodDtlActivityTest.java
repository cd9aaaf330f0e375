/*
 * Tests the daily menu screen opened from the function grid: each meal's grid of dishes, the
 * picture viewer a dish starts, the share text, stepping between days and picking one. In the test
 * backend today and yesterday have menus and tomorrow has none. open waits for today's breakfast,
 * so every test starts from a loaded screen. Sharing is checked through what the share library
 * logs under the OnekeyShare tag.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * 膳食 (function 1008): the nursery's menu of the day, its dishes' pictures, and sharing it.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodDtlActivityTest {

    /**
     * Prefix of the addresses the screen builds for dish pictures. The expected list appends each
     * dish's stored picture path to it.
     */
    private static final String IMG = "http://imgres.service.example:8097/GW_RES/static/";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** 膳食, with today's menu shown. */
    private static FoodDtlActivity open() {
        MainActivity main = AppTest.login("13800000001", "123456");
        MainAttendanceActivityTest.openFunction(main, 0, R.id.iv08);
        FoodDtlActivity screen = AppTest.next(main, FoodDtlActivity.class);
        // Today's breakfast holds exactly one dish, so a count of one means today's menu has been
        // drawn.
        AppTest.until("today's menu", () -> dishes(screen, R.id.gvBrackfast).size() == 1);
        return screen;
    }

    /** The dishes a meal's grid shows. */
    private static List<String> dishes(FoodDtlActivity screen, int grid) {
        GridView view = (GridView) screen.findViewById(grid);
        List<String> names = new ArrayList<String>();
        // Reads only laid-out children, so a meal with no rows drawn yields an empty list. The
        // empty-day check relies on this.
        for (int i = 0; i < view.getChildCount(); i++) {
            names.add(((TextView) view.getChildAt(i).findViewById(R.id.tvFood)).getText().toString());
        }
        return names;
    }

    /** 前一天 and 后一天, on either side of the date. */
    private static View dayButton(FoodDtlActivity screen, int side) {
        // Index 0 of the date's parent is the button before the date, and 2 is the one after it.
        return ((ViewGroup) screen.findViewById(R.id.tvDate).getParent()).getChildAt(side);
    }

    @Test
    public void todaysMenuMealByMeal() {
        FoodDtlActivity screen = open();
        // The date text is the day, two tabs, then the weekday. The weekday varies with the day,
        // so only the prefix is compared.
        assertTrue(((TextView) screen.findViewById(R.id.tvDate)).getText().toString()
                .startsWith(new SimpleDateFormat("yyyy年MM月dd").format(day(0).getTime()) + "\t\t星期"));
        assertEquals(Arrays.asList("牛奶燕麦粥"), dishes(screen, R.id.gvBrackfast));
        // Today has a morning snack, so its layout is shown. Yesterday has none, and there it is
        // hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.laybrackfastadd).getVisibility());
        assertEquals(Arrays.asList("香蕉"), dishes(screen, R.id.gvBrackfastadd));
        assertEquals(Arrays.asList("番茄炒蛋", "清蒸鱼"), dishes(screen, R.id.gvLunch));
        assertEquals(Arrays.asList("酸奶"), dishes(screen, R.id.gvLunchadd));
        assertEquals(Arrays.asList("小米粥"), dishes(screen, R.id.gvSuper));
    }

    @Test
    public void aDishOpensItsMealsPictures() {
        FoodDtlActivity screen = open();
        GridView lunch = (GridView) screen.findViewById(R.id.gvLunch);
        // The click is on the second lunch dish. The viewer gets index 1 and the pictures of every
        // dish in that meal, here both the same seed picture.
        lunch.getChildAt(1).findViewById(R.id.test).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowImageViewTwo.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index", -1));
        assertEquals(Arrays.asList(IMG + "seed/food.png", IMG + "seed/food.png"), started.getStringArrayListExtra("lsUrl"));
    }

    @Test
    public void sharesTheDaysMenuPage() {
        FoodDtlActivity screen = open();
        screen.findViewById(R.id.layshare).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(day(0).getTime());
        // The first entry under the share tag holds the shared text, which ends with the day's
        // page address.
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        // The text names the day in yyyy-MM-dd form. The address ends with the school's ouid and
        // the same date.
        assertTrue(shared, shared.contains(today + "日的营养膳食"));
        assertTrue(shared, shared.endsWith("http://www.service.example:8091/static/html/md/simplefood/foodDay.html?ouid=2001&date=" + today));
    }

    @Test
    public void otherDaysAndADayWithoutAMenu() {
        FoodDtlActivity screen = open();
        // Going back a day gives yesterday's menu, which has no snacks, so both snack layouts
        // collapse to GONE.
        dayButton(screen, 0).performClick();
        AppTest.until("yesterday's menu", () -> dishes(screen, R.id.gvBrackfast).contains("豆浆油条"));
        assertEquals(Arrays.asList("红烧肉"), dishes(screen, R.id.gvLunch));
        assertEquals(View.GONE, screen.findViewById(R.id.laybrackfastadd).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.laylunchadd).getVisibility());

        // Two steps forward: the first returns to today, and the second reaches tomorrow, which
        // has no menu.
        dayButton(screen, 2).performClick();
        AppTest.until("today's menu", () -> dishes(screen, R.id.gvBrackfast).contains("牛奶燕麦粥"));
        dayButton(screen, 2).performClick();
        // An empty day keeps the main layout visible with empty grids rather than hiding it.
        AppTest.until("tomorrow's empty menu", () -> screen.findViewById(R.id.layMain).getVisibility() == View.VISIBLE
                && dishes(screen, R.id.gvBrackfast).isEmpty() && dishes(screen, R.id.gvLunch).isEmpty());
        // Sharing a day without a menu only toasts, and nothing is logged under the share tag.
        screen.findViewById(R.id.layshare).performClick();
        assertEquals("暂未找到今天膳食信息", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").isEmpty());
    }

    @Test
    public void dayPickedInTheDateWindow() {
        FoodDtlActivity screen = open();
        // The mail_new view opens the date window. Picking yesterday loads the same menu the
        // previous-day button did.
        screen.findViewById(R.id.mail_new).performClick();
        MainAttendanceActivityTest.pickDate(day(-1));
        AppTest.until("that day's menu", () -> dishes(screen, R.id.gvBrackfast).contains("豆浆油条"));
    }
}
