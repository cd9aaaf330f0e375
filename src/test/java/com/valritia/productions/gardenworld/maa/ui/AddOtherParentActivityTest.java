/*
 * Tests inviting a family member. invite() opens my family, taps the add button and waits until
 * six relationships load into the grid; fill() sets the phone and name. The tests check that a
 * valid invite creates an account with password 888888, binds it to the children with the chosen
 * relationship, shows the login details and shares a link carrying the account number. They also
 * check that each field is validated in turn and that a phone already registered is refused.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Inviting a family member, opened from my family: a new account bound to my children. */
@RunWith(RobolectricTestRunner.class)
public class AddOtherParentActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** My family, then invite; waits for the relationships. */
    private static AddOtherParentActivity invite() {
        MyOtherparentActivity family = MyOtherparentActivityTest.family();
        family.findViewById(R.id.layNewmail).performClick();
        AddOtherParentActivity invite = AppTest.next(family, AddOtherParentActivity.class);
        UnSlideGridView relations = (UnSlideGridView) invite.findViewById(R.id.gvRelation);
        // Relationships arrive asynchronously and the adapter is null until then, so both checks
        // are needed before counting.
        AppTest.until("the relationships", () -> relations.getAdapter() != null && relations.getAdapter().getCount() == 6);
        return invite;
    }

    private static void fill(Activity activity, String phone, String name) {
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.etName)).setText(name);
    }

    @Test
    public void invitesAGrandmotherAndSharesTheInvitation() {
        AddOtherParentActivity invite = invite();
        // laySelectGirl picks the sex, which is expected as 0 on the new account.
        invite.findViewById(R.id.laySelectGirl).performClick();
        // Row 3 is the relationship that is later stored as 奶奶.
        Views.clickRow((UnSlideGridView) invite.findViewById(R.id.gvRelation), 3);
        fill(invite, "13800000011", "小明奶奶");
        invite.findViewById(R.id.btnAddparent).performClick();
        // layThird becoming visible marks the account as created.
        AppTest.until("the new account", () -> invite.findViewById(R.id.layThird).getVisibility() == View.VISIBLE);

        JSONObject account = Backend.store().find("account", "phone", "13800000011");
        // appnum is generated by the backend, so the shown account and the share link are checked
        // against the stored value.
        String appnum = account.getString("appnum");
        assertEquals("账　　号:" + appnum, PersonInfoActivityTest.text(invite, R.id.tvUser));
        assertEquals("密　　码:888888", PersonInfoActivityTest.text(invite, R.id.tvUserPassword));
        assertEquals("小明奶奶", account.getString("nick_name"));
        assertEquals("0", account.getString("sex"));
        assertEquals("888888", account.getString("pwd"));
        // Counts the parent_child rows of the new account; two are expected, each carrying the
        // chosen relationship.
        int bound = 0;
        for (JSONObject bind : Backend.store().rows("parent_child")) {
            if (account.getString("acc_id").equals(bind.getString("acc_id"))) {
                assertEquals("奶奶", bind.getString("relationship"));
                bound++;
            }
        }
        assertEquals(2, bound);

        invite.findViewById(R.id.btnShare).performClick();
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("OnekeyShare");
        // The share is observed through the OnekeyShare log tag; its last entry must end with the
        // share page and the new account number.
        assertTrue(shares.get(shares.size() - 1).msg.endsWith("share.html?phone=" + appnum));
    }

    @Test
    public void theFieldsAreChecked() {
        AddOtherParentActivity invite = invite();
        int accounts = Backend.store().rows("account").size();
        invite.findViewById(R.id.btnAddparent).performClick();
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        // Ten digits, one short, fail the format check.
        fill(invite, "1380000001", "小明奶奶");
        invite.findViewById(R.id.btnAddparent).performClick();
        assertEquals("请填写正确的手机号！", ShadowToast.getTextOfLatestToast());
        fill(invite, "13800000011", "");
        invite.findViewById(R.id.btnAddparent).performClick();
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        fill(invite, "13800000011", "小明奶奶");
        invite.findViewById(R.id.btnAddparent).performClick();
        assertEquals("请选择和宝宝的关系！", ShadowToast.getTextOfLatestToast());
        UnSlideGridView relations = (UnSlideGridView) invite.findViewById(R.id.gvRelation);
        // Tapping row 3 twice selects and then deselects it, so the relationship is still missing.
        Views.clickRow(relations, 3);
        Views.clickRow(relations, 3);
        invite.findViewById(R.id.btnAddparent).performClick();
        assertEquals("请选择和宝宝的关系！", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts created an account.
        assertEquals(accounts, Backend.store().rows("account").size());
    }

    @Test
    public void aRegisteredPhoneIsRefused() {
        AddOtherParentActivity invite = invite();
        Views.clickRow((UnSlideGridView) invite.findViewById(R.id.gvRelation), 0);
        // 13800000002 is already registered, so the server refuses and layThird stays hidden.
        fill(invite, "13800000002", "小明爸爸");
        invite.findViewById(R.id.btnAddparent).performClick();
        AppTest.until("the refusal", () -> "邀请失败,该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, invite.findViewById(R.id.layThird).getVisibility());
    }
}
