/*
 * Opens the term-evaluation screen with the record's term id and scheme id. It checks the summary
 * figures and the per-quality grid the screen fills from the store. When the grow_eval table is
 * emptied first, the screen shows a toast and finishes instead.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
 * 学期点评: the teachers' evaluation of the child for the record's term.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordEvaluationActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
    }

    /**
     * Builds the screen as the record menu starts it, through create, start and resume.
     */
    private static GrowRecordEvaluationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrowRecordEvaluationActivity.class)
                .putExtra("termId", "20002").putExtra("schemeId", "9501");
        return Robolectric.buildActivity(GrowRecordEvaluationActivity.class, intent).setup().get();
    }

    /**
     * Reads text from a view on the screen; the overload below reads it from a single grid cell.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTermsEvaluation() {
        GrowRecordEvaluationActivity evaluation = open();
        GridView grid = (GridView) evaluation.findViewById(R.id.gridviewEvaluation);
        // Three grid cells are expected, one per evaluated quality.
        AppTest.until("the evaluation", () -> grid.getChildCount() == 3);
        // The summary fields are checked as shown, not recomputed from the cells.
        assertEquals("12", text(evaluation, R.id.txtEvaluateNum));
        assertEquals("4", text(evaluation, R.id.txtStarNum));
        assertEquals("优秀", text(evaluation, R.id.txtLevelNum));
        // Cells 0 and 2 are checked by name and number; cell 1 is covered only by the cell count.
        assertEquals("乐于分享", text(grid.getChildAt(0), R.id.txtEvaluationName));
        assertEquals("5", text(grid.getChildAt(0), R.id.txtEvaluationNum));
        assertEquals("爱护环境", text(grid.getChildAt(2), R.id.txtEvaluationName));
        assertEquals("3", text(grid.getChildAt(2), R.id.txtEvaluationNum));
    }

    @Test
    public void termNotEvaluatedYetIsToldSoAndCloses() {
        // Emptying grow_eval before opening makes the load return no data.
        Backend.store().rows("grow_eval").clear();
        GrowRecordEvaluationActivity evaluation = open();
        AppTest.until("the answer", () -> "无返回数据".equals(ShadowToast.getTextOfLatestToast()));
        // The screen must finish itself after the toast.
        assertTrue(evaluation.isFinishing());
    }
}
