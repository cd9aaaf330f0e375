/*
 * Tests the profile screen reached from settings. profile() is shared with MyselfCardActivityTest
 * and returns only once the account number is filled. The tests check the shown fields and that
 * editing passes the same fields as extras with request code 1. The head, phone and background
 * controls start their screens for results with codes 2, 4 and 3, while the points entry starts
 * without a result. A cleared session gives a failure toast.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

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

/** My profile, opened from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Settings, then the personal info row; waits for the profile. */
    static PersonInfoActivity profile() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        settings.findViewById(R.id.personalinfo).performClick();
        PersonInfoActivity info = AppTest.next(settings, PersonInfoActivity.class);
        // An empty tvNo means the profile has not arrived yet; any non-empty number ends the wait.
        AppTest.until("the profile", () -> text(info, R.id.tvNo).length() > 0);
        return info;
    }

    /**
     * Package-visible and typed to any Activity, so other tests can read a TextView the same way.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ShadowActivity.IntentForResult started(PersonInfoActivity info) {
        // Each call consumes the next intent started for a result, so the checks must follow their
        // clicks in the same order.
        return shadowOf(info).getNextStartedActivityForResult();
    }

    @Test
    public void showsMyProfile() {
        PersonInfoActivity info = profile();
        assertEquals("100001", text(info, R.id.tvNo));
        assertEquals("小明妈妈", text(info, R.id.tvNickname));
        assertEquals("女", text(info, R.id.tvBaseInfo));
        assertEquals("xiaoming@mail.example", text(info, R.id.tvMail));
        assertEquals("13800000001", text(info, R.id.tvPhone));
        assertEquals("更换手机", text(info, R.id.tvchangephone));
    }

    @Test
    public void editHandsTheProfileToTheEditScreen() {
        PersonInfoActivity info = profile();
        Views.clickText(info, R.string.activity_personinfo_onEditInfo);
        ShadowActivity.IntentForResult edit = started(info);
        assertEquals(PersonalInfoActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.requestCode);
        // The extras carry exactly what the screen displayed, so the edit screen starts from the
        // loaded values.
        assertEquals("100001", edit.intent.getStringExtra("no"));
        assertEquals("小明妈妈", edit.intent.getStringExtra("nickname"));
        assertEquals("女", edit.intent.getStringExtra("sex"));
        assertEquals("xiaoming@mail.example", edit.intent.getStringExtra("mail"));
    }

    @Test
    public void eachControlOpensItsScreen() {
        PersonInfoActivity info = profile();
        info.findViewById(R.id.ivHead).performClick();
        ShadowActivity.IntentForResult head = started(info);
        assertEquals(ImageHeadActivity.class.getName(), head.intent.getComponent().getClassName());
        // Distinct request codes let results be told apart on return: head 2, background 3, phone
        // 4.
        assertEquals(2, head.requestCode);
        info.findViewById(R.id.layphone).performClick();
        ShadowActivity.IntentForResult phone = started(info);
        assertEquals(SetPhoneActivity.class.getName(), phone.intent.getComponent().getClassName());
        assertEquals(4, phone.requestCode);
        Views.clickText(info, R.string.activity_personinfo_onEditMyselfCar);
        ShadowActivity.IntentForResult card = started(info);
        assertEquals(MyselfCardActivity.class.getName(), card.intent.getComponent().getClassName());
        assertEquals(3, card.requestCode);
        Views.clickText(info, R.string.activity_personinfo_text6);
        // The points screen is started without a result, so it is read with getNextStartedActivity
        // instead.
        assertEquals(IntergralManagerActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEndedSessionShowsTheFailure() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        // Sessions are cleared after settings has opened but before the profile loads, so the
        // profile request is the one that fails.
        Backend.store().rows("session").clear();
        settings.findViewById(R.id.personalinfo).performClick();
        AppTest.next(settings, PersonInfoActivity.class);
        AppTest.until("the failure", () -> "获取个人信息失败！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
