/*
 * Drives the teacher rating screen, which the teacher list opens with the chosen teacher ids, and
 * checks what reaches the emp_evaluate table. open() builds the intent the way the list does;
 * items() waits for the three rating rows before any RatingBar is read. given() seeds earlier
 * ratings for child 5001, and stored() reads them back by child, teacher and item. The tests cover
 * saving, showing earlier ratings, refusing an all-zero save, and refusing several teachers whose
 * earlier ratings differ.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 老师点评: the chosen teachers rated item by item; the server keeps the child's ratings.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTeacherEditActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
    }

    /** Opened as the teacher list opens it: the chosen teachers' ids. */
    private static EvaluationTeacherEditActivity open(String... teachers) {
        // The extra key must match the one the list screen sets, or the screen would see no
        // teachers; setup() runs the lifecycle through resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluationTeacherEditActivity.class)
                .putStringArrayListExtra("teacherIdChooseList", new ArrayList<String>(Arrays.asList(teachers)));
        return Robolectric.buildActivity(EvaluationTeacherEditActivity.class, intent).setup().get();
    }

    private static ListView items(EvaluationTeacherEditActivity edit) {
        ListView list = (ListView) edit.findViewById(R.id.listViewEvaluation);
        // The items come from the server, and getChildAt in rating() only works once these three
        // rows are laid out.
        AppTest.until("the items", () -> list.getChildCount() == 3);
        return list;
    }

    private static RatingBar rating(ListView list, int position) {
        return (RatingBar) list.getChildAt(position).findViewById(R.id.ratingbar);
    }

    /** The level the server keeps for the child, the teacher and the item, or null. */
    private static String stored(String teacher, String item) {
        // Linear scan that returns the first match; child 5001 is the child of the parent logged
        // in by setUp.
        for (JSONObject row : Backend.store().rows("emp_evaluate")) {
            if ("5001".equals(row.getString("childid")) && teacher.equals(row.getString("empid"))
                    && item.equals(row.getString("evaluateid"))) {
                return row.getString("level");
            }
        }
        return null;
    }

    private static void given(String teacher, String item, String level) {
        // The true argument makes fastjson keep the keys in insertion order.
        JSONObject row = new JSONObject(true);
        row.put("childid", "5001");
        row.put("empid", teacher);
        row.put("evaluateid", item);
        row.put("level", level);
        Backend.store().insert("emp_evaluate", row);
    }

    @Test
    public void ratesTheChosenTeachersAndTheServerKeepsIt() {
        EvaluationTeacherEditActivity edit = open("4001", "4002");
        ListView list = items(edit);
        assertEquals("教学态度", ((TextView) list.getChildAt(0).findViewById(R.id.txtEvaluation)).getText().toString());
        assertEquals(0f, rating(list, 0).getRating(), 0f);

        // Only the second item is rated; the save sends every item for every chosen teacher, so
        // each teacher ends up with 0, 4, 0 for items 9701, 9702, 9703.
        rating(list, 1).setRating(4);
        edit.findViewById(R.id.btnOk).performClick();
        // Saving is asynchronous, so the test waits for the screen to finish before reading the
        // toast and the store.
        AppTest.until("the save", edit::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        for (String teacher : new String[] {"4001", "4002"}) {
            assertEquals("0", stored(teacher, "9701"));
            assertEquals("4", stored(teacher, "9702"));
            assertEquals("0", stored(teacher, "9703"));
        }
    }

    @Test
    public void showsTheRatingsGivenBefore() {
        given("4001", "9703", "3");
        ListView list = items(open("4001"));
        assertEquals(0f, rating(list, 0).getRating(), 0f);
        assertEquals(3f, rating(list, 2).getRating(), 0f);
    }

    @Test
    public void nothingRatedIsNotSaved() {
        EvaluationTeacherEditActivity edit = open("4001");
        items(edit);
        edit.findViewById(R.id.btnOk).performClick();
        // With every rating still 0 the save is refused: the screen stays open and nothing is
        // written.
        assertEquals("请先评价再保存", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertTrue(Backend.store().rows("emp_evaluate").isEmpty());
    }

    @Test
    public void teachersRatedDifferentlyAreRatedOneByOne() {
        // Only teacher 4001 has an earlier rating, so choosing 4001 with 4002 gives two different
        // starting states; the screen toasts and closes itself as soon as it opens.
        given("4001", "9701", "5");
        EvaluationTeacherEditActivity edit = open("4001", "4002");
        AppTest.until("the answer", () -> "多选老师评价情况不同，请单选".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.isFinishing());
    }
}
