/*
 * Covers the health function in Robolectric. openChoice logs in and opens the function behind tile
 * iv07 to reach the check choice screen; PhysicalTemperActivityTest reuses that path. open taps
 * the first choice to reach the health record, an expandable list of check groups. rows reads
 * whatever the list currently shows, group headers and the children of open groups alike. The
 * tests use it to wait for loads and to see the effect of expanding or collapsing a group with
 * clicks on its position.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * 健康 (function 1007): the choice between the health check record and the temperature checks, and
 * the health check record (健康记录) of the child.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Logs in and opens 健康 → 检查选择. */
    static PhysicalChooseActivity openChoice(String phone) {
        MainActivity main = AppTest.login(phone, "123456");
        // Opens the function behind tile iv07 through MainAttendanceActivityTest's helper.
        MainAttendanceActivityTest.openFunction(main, 0, R.id.iv07);
        return AppTest.next(main, PhysicalChooseActivity.class);
    }

    private static PhysicalActivity open(String phone) {
        PhysicalChooseActivity choice = openChoice(phone);
        assertEquals("检查选择", ((TextView) choice.findViewById(R.id.tvTitle)).getText().toString());
        ((View) choice.findViewById(R.id.imgleft01).getParent()).performClick();
        return AppTest.next(choice, PhysicalActivity.class);
    }

    /** The texts of the list's rows as shown: the groups with their counts, and the rows of an open group. */
    private static List<String> rows(ExpandableListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Group rows have a tvAreaname view and child rows a list_title view, so a row without
            // tvAreaname is read as a child.
            TextView group = (TextView) row.findViewById(R.id.tvAreaname);
            texts.add(group != null ? group.getText().toString() : ((TextView) row.findViewById(R.id.list_title)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theFiveChecksOfTheChild() {
        PhysicalActivity screen = open("13800000001");
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.evPhysical);
        // Waits for the asynchronous load; each group header shows its item count in parentheses,
        // for example 体格检查(10).
        AppTest.until("the record", () -> rows(list).contains("体格检查(10)"));
        assertEquals(java.util.Arrays.asList("体格检查(10)", "口腔检查(5)", "视力检查(8)", "听力检查(4)", "血液检查(7)"), rows(list));

        // Clicking a group header expands it, and its children then follow it among the visible
        // rows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppTest.until("the body check", () -> rows(list).contains("头围: 50"));
        assertTrue(rows(list).contains("身高: 112"));

        // A second click on the same header collapses it, so group 1 is back at visible position 1
        // before the teeth group is opened.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppTest.until("the body check closed", () -> !rows(list).contains("头围: 50"));
        list.performItemClick(list.getChildAt(1), 1, 0);
        AppTest.until("the teeth check", () -> rows(list).contains("牙数: 20"));
    }

    @Test
    public void recordWithoutTheCariesAnswerKeepsTheTeethCheck() {
        // Drops the caries field from the seeded record of child 5001; the teeth group must still
        // show all 5 items.
        Backend.store().find("physical", "child_id", "5001").remove("ctp_isdentalcaries");
        PhysicalActivity screen = open("13800000001");
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.evPhysical);
        AppTest.until("the record", () -> rows(list).contains("体格检查(10)"));
        assertEquals("口腔检查(5)", rows(list).get(1));
        list.performItemClick(list.getChildAt(1), 1, 0);
        AppTest.until("the teeth check", () -> rows(list).contains("牙数: 20"));
        // A record without the caries field shows 否 for it.
        assertTrue(rows(list).contains("是否龋齿: 否"));
    }

    @Test
    public void childWithoutACheckShowsNothingFound() {
        // The child of the second seeded phone has no health record, so the error layout with
        // nofind replaces the list.
        PhysicalActivity screen = open("13800000002");
        AppTest.until("the answer", () -> screen.findViewById(R.id.layError).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.nofind,
                shadowOf(((ImageView) screen.findViewById(R.id.ivError)).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, screen.findViewById(R.id.evPhysical).getVisibility());
    }
}
