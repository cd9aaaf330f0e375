/*
 * Walks the phone-change screen opened from the profile. askCode fills in the number, presses
 * confirm and waits for the hidden code section to appear; after that the same button submits the
 * code. The first test reads the real code from the backend's SMS record, checks that the stored
 * account phone changed, and hands the screen's result back to the profile to see its rows update.
 * The other tests cover the number checks before any code is sent, and a wrong code that leaves
 * the account untouched.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Changing my phone with an SMS code, opened from the phone row of my profile. */
@RunWith(RobolectricTestRunner.class)
public class SetPhoneActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /**
     * Replaces the field's whole text, so a second call overwrites the field rather than appending
     * to it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Enters the phone and asks for the code; waits for the code field. */
    private static void askCode(SetPhoneActivity phone, String number) {
        type(phone, R.id.etphone, number);
        // The same confirm button first requests the code and, once the code section shows,
        // submits it, so the wait below separates the two phases.
        phone.findViewById(R.id.btnconfirm).performClick();
        AppTest.until("the code field", () -> phone.findViewById(R.id.layresetpwd).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theCodeChangesMyPhone() {
        PersonInfoActivity info = PersonInfoActivityTest.profile();
        info.findViewById(R.id.layphone).performClick();
        SetPhoneActivity phone = AppTest.next(info, SetPhoneActivity.class);
        askCode(phone, "13800000009");
        // The message masks the middle four digits of the number: 13800000009 is shown as
        // 138****0009.
        assertEquals("验证码已发送至手机138****0009，请注意查收", PersonInfoActivityTest.text(phone, R.id.tvresult));
        // Only the suffix is compared, because the seconds in front of it keep counting down.
        AppTest.until("the countdown", () -> PersonInfoActivityTest.text(phone, R.id.btnagain).endsWith("s后重新获取"));

        // The code is the backend's last SMS to that number, so the test does not depend on how
        // codes are generated.
        type(phone, R.id.etverification, Backend.store().lastSms("13800000009"));
        phone.findViewById(R.id.btnconfirm).performClick();
        AppTest.until("the change", phone::isFinishing);
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000009", Backend.store().find("account", "acc_id", "1001").getString("phone"));

        // The result intent that the phone screen set is passed to the profile by hand through its
        // shadow, and that is what makes the profile refresh its phone row.
        shadowOf(info).receiveResult(phone.getIntent(), Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        assertEquals("13800000009", PersonInfoActivityTest.text(info, R.id.tvPhone));
        assertEquals("更换手机", PersonInfoActivityTest.text(info, R.id.tvchangephone));
    }

    @Test
    public void thePhoneIsChecked() {
        PersonInfoActivity info = PersonInfoActivityTest.profile();
        info.findViewById(R.id.layphone).performClick();
        SetPhoneActivity phone = AppTest.next(info, SetPhoneActivity.class);
        // The empty-field case is read at once without a wait, so it is refused before any
        // request.
        phone.findViewById(R.id.btnconfirm).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.etphone, "12345");
        phone.findViewById(R.id.btnconfirm).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.etphone, "13800000002");
        phone.findViewById(R.id.btnconfirm).performClick();
        // A number that is already registered is only refused once the backend answers, so this
        // case waits, and the code section must still be hidden afterwards.
        AppTest.until("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, phone.findViewById(R.id.layresetpwd).getVisibility());
    }

    @Test
    public void aWrongCodeKeepsMyPhone() {
        PersonInfoActivity info = PersonInfoActivityTest.profile();
        info.findViewById(R.id.layphone).performClick();
        SetPhoneActivity phone = AppTest.next(info, SetPhoneActivity.class);
        askCode(phone, "13800000009");
        phone.findViewById(R.id.btnconfirm).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String code = Backend.store().lastSms("13800000009");
        // Picks whichever of two six-digit codes is certain to differ from the one really sent.
        type(phone, R.id.etverification, code.equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.btnconfirm).performClick();
        AppTest.until("the refusal", () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!phone.isFinishing());
        // After the refusal the account still holds its original number.
        assertEquals("13800000001", Backend.store().find("account", "acc_id", "1001").getString("phone"));
    }
}
