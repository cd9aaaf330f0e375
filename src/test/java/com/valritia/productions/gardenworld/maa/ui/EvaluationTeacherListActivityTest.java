/*
 * Drives the teacher chooser, reached from the school tab's 老师点评 icon, which lists the child's
 * class teachers in a grid with a checkbox each. openFromSchoolTab waits for the tab's icons to be
 * wired before tapping, and teachers() waits for the three grid cells. The tests check names and
 * the head-teacher flag, ticking one teacher or all or none, the id list handed to the rating
 * screen, and the no-data answer for a class with no teachers.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 老师选择: the teachers of the child's class, chosen one by one or all at once, to be rated.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTeacherListActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Taps the school tab's 老师点评 icon (function 1017, the 16th of nursery 2001). */
    private static EvaluationTeacherListActivity openFromSchoolTab(MainActivity main) {
        View school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02").getView();
        // The tab's functions come from the server; tapping the icon before it has a listener
        // would do nothing, so the wait checks for both the view and its listener.
        AppTest.until("the school tab's functions", () -> {
            View icon = school.findViewById(R.id.iv16);
            return icon != null && icon.hasOnClickListeners();
        });
        school.findViewById(R.id.iv16).performClick();
        return AppTest.next(main, EvaluationTeacherListActivity.class);
    }

    private static GridView teachers(EvaluationTeacherListActivity list) {
        GridView grid = (GridView) list.findViewById(R.id.gridviewTeacher);
        // Three teachers belong to the class in the fixture, and ticked() reads cells by position
        // only once they exist.
        AppTest.until("the teachers", () -> grid.getChildCount() == 3);
        return grid;
    }

    private static boolean ticked(GridView grid, int position) {
        return ((CheckBox) grid.getChildAt(position).findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void choosesATeacherToRate() {
        EvaluationTeacherListActivity list = openFromSchoolTab(AppTest.login("13800000001", "123456"));
        GridView grid = teachers(list);
        assertEquals("王老师", ((TextView) grid.getChildAt(0).findViewById(R.id.txtTeacherName)).getText().toString());
        assertEquals("班主任", ((TextView) grid.getChildAt(0).findViewById(R.id.txtEvaluateFlag)).getText().toString());
        assertEquals("张阿姨", ((TextView) grid.getChildAt(2).findViewById(R.id.txtTeacherName)).getText().toString());

        // Tapping the cell's layout toggles its checkbox; only the tapped teacher is ticked, so
        // the rating screen receives just 4002.
        grid.getChildAt(1).findViewById(R.id.layGridviewItem).performClick();
        assertTrue(ticked(grid, 1));
        assertFalse(ticked(grid, 0));
        list.findViewById(R.id.btnOk).performClick();
        EvaluationTeacherEditActivity edit = AppTest.next(list, EvaluationTeacherEditActivity.class);
        assertEquals(Arrays.asList("4002"), edit.getIntent().getStringArrayListExtra("teacherIdChooseList"));
    }

    @Test
    public void choosesAllOrNone() {
        EvaluationTeacherListActivity list = openFromSchoolTab(AppTest.login("13800000001", "123456"));
        GridView grid = teachers(list);
        list.findViewById(R.id.chooseTotal).performClick();
        AppTest.until("all ticked", () -> ticked(grid, 0) && ticked(grid, 1) && ticked(grid, 2));
        list.findViewById(R.id.btnOk).performClick();
        // getNextStartedActivity removes the intent it returns, so the null check at the end sees
        // only what the second confirm started.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(Arrays.asList("4001", "4002", "4003"), started.getStringArrayListExtra("teacherIdChooseList"));

        list.findViewById(R.id.chooseNo).performClick();
        AppTest.until("none ticked", () -> !ticked(grid, 0) && !ticked(grid, 1) && !ticked(grid, 2));
        list.findViewById(R.id.btnOk).performClick();
        // With no teacher ticked the confirm only toasts and starts nothing.
        assertEquals("请先选择老师", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void classWithoutTeachersIsToldSo() {
        // Removing the employees of class 3001 leaves the class empty, so the list answers with
        // the no-data toast and an empty grid.
        Backend.store().rows("employee").removeIf(row -> "3001".equals(row.getString("gc_id")));
        EvaluationTeacherListActivity list = openFromSchoolTab(AppTest.login("13800000001", "123456"));
        AppTest.until("the answer", () -> "无返回数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((GridView) list.findViewById(R.id.gridviewTeacher)).getCount());
    }
}
