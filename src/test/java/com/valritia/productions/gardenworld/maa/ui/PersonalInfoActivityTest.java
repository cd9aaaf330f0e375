/*
 * Checks the profile edit screen for nickname, sex and mail. The screen is reached from the
 * profile that PersonInfoActivityTest.profile() builds. The edit helper taps the edit text and
 * builds a real activity from the intent that the profile started for a result, so the edit screen
 * gets the extras the profile passed. Each test types into the fields and confirms, then checks
 * the toast, the result code and the backend's account row. In the success case it also checks the
 * profile reloaded after the result is fed back.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Editing nickname, sex and e-mail, opened from my profile with what it shows. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /**
     * The edit screen is built from the very intent the profile started for a result, so its
     * getIntent() later matches that request in receiveResult.
     */
    private static PersonalInfoActivity edit(PersonInfoActivity info) {
        Views.clickText(info, R.string.activity_personinfo_onEditInfo);
        return Robolectric.buildActivity(PersonalInfoActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void savesNicknameSexAndMail() {
        PersonInfoActivity info = PersonInfoActivityTest.profile();
        PersonalInfoActivity edit = edit(info);
        assertEquals("小明妈妈", ((EditText) edit.findViewById(R.id.nickname)).getText().toString());
        // The form opens prefilled with what the profile showed, including the checked sex button.
        assertTrue(((RadioButton) edit.findViewById(R.id.sex_w)).isChecked());

        type(edit, R.id.nickname, "明明妈妈");
        ((RadioButton) edit.findViewById(R.id.sex_m)).setChecked(true);
        type(edit, R.id.mail, "mingming@mail.example");
        Views.clickText(edit, R.string.activity_personalinfo_onConfirm);
        // The save runs asynchronously; the screen finishing marks its end.
        AppTest.until("the save", edit::isFinishing);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JSONObject account = Backend.store().find("account", "acc_id", "1001");
        assertEquals("明明妈妈", account.getString("nick_name"));
        // Checking sex_m stores the sex as "1" in the account row.
        assertEquals("1", account.getString("sex"));
        assertEquals("mingming@mail.example", account.getString("mail"));
        // The application's cached nickname is updated as well as the backend row.
        assertEquals("明明妈妈", BaseApplication.getInstance().getUsernickname());

        // Feeds the edit screen's RESULT_OK back to the profile, which must then reload and show
        // the new nickname and 男.
        shadowOf(info).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        AppTest.until("the reloaded profile", () -> "明明妈妈".equals(PersonInfoActivityTest.text(info, R.id.tvNickname)));
        assertEquals("男", PersonInfoActivityTest.text(info, R.id.tvBaseInfo));
    }

    @Test
    public void emptyNicknameAndBadMailAreRefused() {
        PersonalInfoActivity edit = edit(PersonInfoActivityTest.profile());
        // An empty nickname together with a malformed mail gives one combined error toast, and the
        // stored nickname stays as it was.
        type(edit, R.id.nickname, "");
        type(edit, R.id.mail, "not-a-mail");
        Views.clickText(edit, R.string.activity_personalinfo_onConfirm);
        assertEquals("昵称、邮箱信息有错", ShadowToast.getTextOfLatestToast());
        assertEquals("小明妈妈", Backend.store().find("account", "acc_id", "1001").getString("nick_name"));
    }

    @Test
    public void anEndedSessionKeepsTheScreen() {
        PersonalInfoActivity edit = edit(PersonInfoActivityTest.profile());
        // Clearing every session row makes the save come back as an ended session.
        Backend.store().rows("session").clear();
        type(edit, R.id.nickname, "明明妈妈");
        Views.clickText(edit, R.string.activity_personalinfo_onConfirm);
        AppTest.until("the failure", () -> AppTest.toasted(edit, "登录已失效，请重新登录"));
        // On that failure the edit screen stays open and the account is unchanged.
        assertTrue(!edit.isFinishing());
        assertEquals("小明妈妈", Backend.store().find("account", "acc_id", "1001").getString("nick_name"));
    }
}
