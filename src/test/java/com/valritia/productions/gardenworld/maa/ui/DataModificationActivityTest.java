/*
 * Checks the child edit screen, reached as the app reaches it. edit() opens the child's page
 * through ChildInfoActivityTest.child and clicks its button, which must start
 * DataModificationActivity for a result with request code 1000. It then builds that activity from
 * the captured intent. The child and started fields keep the page and that request, so a test can
 * hand the edit screen's result back to the page with receiveResult. Saves are checked on screen
 * (toast, finishing) and in the child row 5001 of Backend.store, including the refusals for a
 * blank name and for a child whose parent_child links are gone.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.Datepicker.WheelView;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Changing a child's name, birthday and sex, from the child's page (修改资料). */
@RunWith(RobolectricTestRunner.class)
public class DataModificationActivityTest {

    /**
     * The page that started the edit; set by edit(), so it is null in a test that has not called
     * it.
     */
    private ChildInfoActivity child;
    /**
     * The captured start request; its intent builds the edit screen and later goes back to the
     * page with the result.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Opens the edit screen from the child's page of 小明, as its user does. */
    private DataModificationActivity edit() {
        child = ChildInfoActivityTest.child();
        child.findViewById(R.id.button).performClick();
        // Takes the intent that the click started for a result; the activity is not started on its
        // own.
        started = shadowOf(child).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        // Robolectric's setup() drives the activity through create, start, resume and visible, so
        // its views are ready to read.
        return Robolectric.buildActivity(DataModificationActivity.class, started.intent).setup().get();
    }

    @Test
    public void showsTheChildAsItIs() {
        DataModificationActivity edit = edit();
        assertEquals("修改资料", text(edit, R.id.tvTitle));
        assertEquals("小明", text(edit, R.id.etName));
        // The screen shows the birthday as year年month月day日 with zero-padded month and day, while
        // the store keeps 2011-05-01.
        assertEquals("2011年05月01日", text(edit, R.id.tvBirthday));
        assertEquals(R.id.rbBoy, ((RadioGroup) edit.findViewById(R.id.rgSex)).getCheckedRadioButtonId());
    }

    @Test
    public void theChangeIsSavedAndShownOnTheChildsPage() {
        DataModificationActivity edit = edit();
        ((EditText) edit.findViewById(R.id.etName)).setText("小明明");
        // Choosing girl is stored as "0" in child_sex.
        edit.findViewById(R.id.rbGirl).performClick();
        edit.findViewById(R.id.btnSave).performClick();
        // The save answers later, so the test waits for the success toast before checking the
        // finish and the store.
        AppTest.until("the change", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.isFinishing());
        JSONObject saved = Backend.store().find("child", "child_id", "5001");
        assertEquals("小明明", saved.getString("child_name"));
        assertEquals("0", saved.getString("child_sex"));
        assertEquals("2011-05-01", saved.getString("child_birthday"));

        ShadowActivity shadow = shadowOf(edit);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Robolectric does not route results, so the edit screen's result code and intent are
        // passed to the page by hand; the page must then show the new name.
        shadowOf(child).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        AppTest.until("the page again", () -> "小明明".equals(text(child, R.id.tvchildname)));
    }

    @Test
    public void aBirthdayIsPickedOnTheWheels() {
        DataModificationActivity edit = edit();
        edit.findViewById(R.id.tvBirthday).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View wheels = picker.getContentView();
        ((WheelView) wheels.findViewById(R.id.date_year)).setCurrentItem(0);
        ((WheelView) wheels.findViewById(R.id.date_month)).setCurrentItem(2);
        ((WheelView) wheels.findViewById(R.id.date_day)).setCurrentItem(3);
        // The wheels were set to year item 0, month item 2 and day item 3, and the expected text
        // below shows item 0 is ten years before the current year while months and days count from
        // 1, so 2 gives 03 and 3 gives 04.
        wheels.findViewById(R.id.date_confirm).performClick();
        // Computed from the clock when the test runs, the same way the year wheel's first item is
        // expected to be.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 10;
        assertEquals(year + "年03月04日", text(edit, R.id.tvBirthday));

        edit.findViewById(R.id.btnSave).performClick();
        AppTest.until("the change", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The picked date is stored hyphenated, as year-03-04.
        assertEquals(year + "-03-04", Backend.store().find("child", "child_id", "5001").getString("child_birthday"));
    }

    @Test
    public void aNameIsNeeded() {
        DataModificationActivity edit = edit();
        ((EditText) edit.findViewById(R.id.etName)).setText("  ");
        // A name of only spaces counts as no name.
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入孩子姓名", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the screen open and leaves the stored name unchanged.
        assertFalse(edit.isFinishing());
        assertEquals("小明", Backend.store().find("child", "child_id", "5001").getString("child_name"));
    }

    @Test
    public void aChildNoLongerBoundIsNotChanged() {
        DataModificationActivity edit = edit();
        // The link is removed after the screen has opened, so only the save can notice that the
        // child is no longer bound.
        Backend.store().rows("parent_child").removeIf(link -> "5001".equals(link.getString("child_id")));
        ((EditText) edit.findViewById(R.id.etName)).setText("小明明");
        edit.findViewById(R.id.btnSave).performClick();
        // This refusal comes from the backend's answer, so the test waits for it instead of
        // reading the toast at once.
        AppTest.until("the refusal", () -> "没有绑定该宝宝".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("小明", Backend.store().find("child", "child_id", "5001").getString("child_name"));
    }
}
