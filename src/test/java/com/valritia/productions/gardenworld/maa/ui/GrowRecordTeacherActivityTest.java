/*
 * Checks the teachers screen. Opened with the term and scheme extras, it lists the record's
 * teachers in a grid, each cell with a name and a post. When the backend returns none, it shows
 * the no-data toast instead. The data come from the backend's grow_ctrl rows, which the second
 * test empties before opening the screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 我的老师: the teachers a growth record names, each with name and post.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordTeacherActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
    }

    private static GrowRecordTeacherActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrowRecordTeacherActivity.class)
                .putExtra("termId", "20002").putExtra("schemeId", "9501");
        return Robolectric.buildActivity(GrowRecordTeacherActivity.class, intent).setup().get();
    }

    /**
     * Reads the text of a view inside a grid cell; the cast fails if that id is not a TextView.
     */
    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRecordsTeachers() {
        GrowRecordTeacherActivity teachers = open();
        GridView grid = (GridView) teachers.findViewById(R.id.gridviewTeacher);
        // The load is asynchronous, and two teachers are expected, so the test waits for both
        // cells.
        AppTest.until("the teachers", () -> grid.getChildCount() == 2);
        // Cells keep the backend's order, and each shows the teacher's name and the post below it.
        assertEquals("王老师", text(grid.getChildAt(0), R.id.txtTeacherName));
        assertEquals("班主任", text(grid.getChildAt(0), R.id.txtTeacherSubject));
        assertEquals("李老师", text(grid.getChildAt(1), R.id.txtTeacherName));
        assertEquals("配班老师", text(grid.getChildAt(1), R.id.txtTeacherSubject));
    }

    @Test
    public void recordWithoutTeachersIsToldSo() {
        // Emptying grow_ctrl before opening leaves the record with no teachers, so the request
        // returns nothing.
        Backend.store().rows("grow_ctrl").clear();
        GrowRecordTeacherActivity teachers = open();
        AppTest.until("the answer", () -> "无返回数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((GridView) teachers.findViewById(R.id.gridviewTeacher)).getCount());
    }
}
