/*
 * Opens a child's page from the first row of the children list and checks the details it shows,
 * the call to the class teacher, and the intents handed to the photo gallery and the edit screen.
 * child() waits until the teacher's name is filled before returning. The last test blanks that
 * teacher's phone in the store before the page loads, so no call intent starts and a toast
 * explains why.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** One child's page, opened from the first row of my children. */
@RunWith(RobolectricTestRunner.class)
public class ChildInfoActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** My children, then the first row; waits for the child's page. */
    static ChildInfoActivity child() {
        // Starts from ChildListActivityTest.children(), which waits for both children to load.
        ChildListActivity list = ChildListActivityTest.children();
        Views.clickRow((ListView) list.findViewById(R.id.child_listview), 0);
        ChildInfoActivity child = AppTest.next(list, ChildInfoActivity.class);
        // The teacher's name is the field the test waits on; the checks below read it once it is
        // filled.
        AppTest.until("the child", () -> PersonInfoActivityTest.text(child, R.id.tvgcempname).length() > 0);
        return child;
    }

    @Test
    public void showsTheChildAndTheClass() {
        ChildInfoActivity child = child();
        assertEquals("小明", PersonInfoActivityTest.text(child, R.id.tvchildname));
        assertEquals("5岁", PersonInfoActivityTest.text(child, R.id.tvchildage));
        assertEquals("2011年05月01日", PersonInfoActivityTest.text(child, R.id.tvchildbirthday));
        assertEquals("大一班", PersonInfoActivityTest.text(child, R.id.tvgcname));
        assertEquals("王老师", PersonInfoActivityTest.text(child, R.id.tvgcempname));
    }

    @Test
    public void callsTheTeacher() {
        ChildInfoActivity child = child();
        // Views.clickText clicks the view showing this string resource's text.
        Views.clickText(child, R.string.activity_childinfo_playPhone);
        Intent call = shadowOf(child).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes straight to the teacher's stored phone through ACTION_CALL with a tel:
        // URI.
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void thePhotoOpensTheGalleryForTheChild() {
        ChildInfoActivity child = child();
        child.findViewById(R.id.ivHead).performClick();
        // The gallery is started for a result; its extras carry the child's id, the ou_id and the
        // current image path.
        ShadowActivity.IntentForResult started = shadowOf(child).getNextStartedActivityForResult();
        assertEquals(ImageHeadActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("child", started.intent.getStringExtra("flag"));
        assertEquals("5001", started.intent.getStringExtra("child_id"));
        assertEquals("2001", started.intent.getStringExtra("ou_id"));
        assertEquals("seed/child.png", started.intent.getStringExtra("child_img"));
    }

    @Test
    public void editHandsTheChildToTheEditScreen() {
        ChildInfoActivity child = child();
        child.findViewById(R.id.button).performClick();
        // The edit screen is started for a result and gets the child's current name, birthday and
        // sex as extras.
        ShadowActivity.IntentForResult started = shadowOf(child).getNextStartedActivityForResult();
        assertEquals(DataModificationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("5001", started.intent.getStringExtra("child_id"));
        assertEquals("小明", started.intent.getStringExtra("childName"));
        assertEquals("2011年05月01日", started.intent.getStringExtra("childBirthday"));
        assertEquals("男", started.intent.getStringExtra("sex"));
    }

    @Test
    public void aTeacherWithoutPhoneIsNotCalled() {
        // The phone must be blanked before child() loads the page, since the page reads the
        // teacher while loading.
        Backend.store().find("employee", "emp_id", "4001").put("emp_phone", "");
        ChildInfoActivity child = child();
        Views.clickText(child, R.string.activity_childinfo_playPhone);
        // No intent is started, and the toast is the only response.
        assertNull(shadowOf(child).getNextStartedActivity());
        assertEquals("抱歉，该班主任未留联系电话", ShadowToast.getTextOfLatestToast());
    }
}
