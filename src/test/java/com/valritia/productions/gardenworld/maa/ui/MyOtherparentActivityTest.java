/*
 * Robolectric tests of the family screen, which lists the other parents bound to the logged-in
 * account's children and opens the invitation. family() goes there through the settings screen
 * that SettingActivityTest.settings opens for an account. The tests seed or clear rows of the
 * Backend store, then check the list, the toasts, and which screen is started next.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** My family, opened from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class MyOtherparentActivityTest {

    @Before
    public void setUp() {
        // Each test starts from the store this prepares; the family list below expects only the
        // parent it inserts.
        AppTest.backend();
    }

    /** Settings, then the family row. */
    static MyOtherparentActivity family() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        settings.findViewById(R.id.addOtherparent).performClick();
        return AppTest.next(settings, MyOtherparentActivity.class);
    }

    @Test
    public void listsTheOtherParentsOfMyChildren() {
        // Adds account 1009 and binds it as 奶奶 to child 5001 (小明), making it another parent of a
        // child of account 13800000001.
        JSONObject grandma = new JSONObject();
        grandma.put("acc_id", "1009");
        grandma.put("appnum", "100009");
        grandma.put("phone", "13800000019");
        grandma.put("nick_name", "小明奶奶");
        Backend.store().insert("account", grandma);
        JSONObject bind = new JSONObject();
        bind.put("acc_id", "1009");
        bind.put("child_id", "5001");
        bind.put("relationship", "奶奶");
        Backend.store().insert("parent_child", bind);

        ListView parents = (ListView) family().findViewById(R.id.lsParent);
        // The list loads asynchronously; a count of exactly 1 means the logged-in account is not
        // listed among its own family.
        AppTest.until("the family", () -> parents.getAdapter().getCount() == 1);
        android.view.View row = parents.getAdapter().getView(0, null, parents);
        assertEquals("小明奶奶", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("13800000019", ((TextView) row.findViewById(R.id.tvPhone)).getText().toString());
    }

    @Test
    public void inviteOpensTheInvitation() {
        MyOtherparentActivity family = family();
        family.findViewById(R.id.layNewmail).performClick();
        assertEquals(AddOtherParentActivity.class.getName(), shadowOf(family).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEndedSessionShowsTheFailure() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        // The sessions are cleared after settings opens but before the family screen starts, so
        // its list request fails and the screen toasts the failure message with its code E1001.
        Backend.store().rows("session").clear();
        settings.findViewById(R.id.addOtherparent).performClick();
        AppTest.next(settings, MyOtherparentActivity.class);
        AppTest.until("the failure", () -> "获取家人列表失败E1001".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutAChildNoOneIsInvited() {
        // Account 13800000003 is expected to have no child bound, so the invitation is refused.
        AppTest.login("13800000003", "123456");
        // Built directly rather than through settings; only the invite button is exercised.
        MyOtherparentActivity family = Robolectric.buildActivity(MyOtherparentActivity.class).setup().get();
        family.findViewById(R.id.layNewmail).performClick();
        // Nothing is started; a toast explains the refusal.
        assertNull(shadowOf(family).getNextStartedActivity());
        assertEquals("没有绑定儿童，不能邀请家人！", ShadowToast.getTextOfLatestToast());
    }
}
