/*
 * Checks the daily evaluation screen under Robolectric, with AppTest.backend called before every
 * test. open logs in with a phone number, opens the iv04 function through
 * MainAttendanceActivityTest.openFunction and takes the activity started next, so the phone number
 * decides which child's evaluations the screen gets. The tests cover three cases: a list of two
 * teachers' evaluations, a child with none, and the title bar's last button leading to
 * OneDayActivity.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivityTest.day;
import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 日常评价 (function 1004): the teachers' daily evaluations of the child, newest first, and the way
 * to 宝宝一天.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyEvaluationRecordHaveActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /**
     * Package-private and static so other tests can open this screen the same way; every account
     * used here logs in with the same password.
     */
    static DailyEvaluationRecordHaveActivity open(String phone) {
        MainActivity main = AppTest.login(phone, "123456");
        MainAttendanceActivityTest.openFunction(main, 0, R.id.iv04);
        return AppTest.next(main, DailyEvaluationRecordHaveActivity.class);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the row has no view with that id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void evaluationsOfTheChild() {
        DailyEvaluationRecordHaveActivity screen = open("13800000001");
        ListView list = (ListView) screen.findViewById(R.id.lvRecord);
        // Rows appear only after the screen's data comes in, so the test waits; exactly two are
        // expected for this account.
        AppTest.until("the evaluations", () -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        // The date column is day(0) written as a four-digit year, month and day joined by hyphens.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day(0).getTime()), text(first, R.id.tvDate));
        assertEquals("王老师", text(first, R.id.tvEmpName));
        assertEquals("今天主动帮小朋友收拾玩具，值得表扬。", text(first, R.id.tvContent));
        assertEquals("李老师", text(list.getChildAt(1), R.id.tvEmpName));
        // With rows present, the empty view must stay hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void childWithoutEvaluationsIsToldSo() {
        // This account's child has no evaluations.
        DailyEvaluationRecordHaveActivity screen = open("13800000002");
        // the list shows its empty view from the start: the answer is in when the screen's loading dialog is gone
        AppTest.until("the answer", () -> screen.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE
                && ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof FlippingLoadingDialog
                        && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen && !dialog.isShowing()));
        // The adapter itself is empty, not just the visible rows.
        assertEquals(0, ((ListView) screen.findViewById(R.id.lvRecord)).getCount());
    }

    @Test
    public void opensTheChildsDay() {
        DailyEvaluationRecordHaveActivity screen = open("13800000001");
        // The button is found as the last child of the title's parent, so adding a view after it
        // in that bar would break this test.
        ViewGroup bar = (ViewGroup) screen.findViewById(R.id.tvTitle).getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        AppTest.next(screen, OneDayActivity.class);
    }
}
