/*
 * Opens the change-password screen from the settings of the seeded account 13800000001, fills the
 * old, new and repeat fields, taps confirm, and checks the toasts and the stored pwd of account
 * 1001. The field checks answer at once, so their toasts are read right away. The server's success
 * or refusal comes later, so the test waits for that exact toast text.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Changing my password, opened from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private static ChangePasswordActivity password() {
        // SettingActivityTest.settings logs in with this phone before the menu is used.
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        settings.findViewById(R.id.changepassword).performClick();
        return AppTest.next(settings, ChangePasswordActivity.class);
    }

    private static void fill(Activity activity, String old, String now, String again) {
        ((EditText) activity.findViewById(R.id.old_pw)).setText(old);
        ((EditText) activity.findViewById(R.id.new_pw)).setText(now);
        ((EditText) activity.findViewById(R.id.new_pw_s)).setText(again);
        activity.findViewById(R.id.confirm).performClick();
    }

    /**
     * Reads the stored password of account 1001, the account behind the phone used in password().
     */
    private static String pwd() {
        return Backend.store().find("account", "acc_id", "1001").getString("pwd");
    }

    @Test
    public void changesMyPassword() {
        ChangePasswordActivity password = password();
        fill(password, "123456", "abc123", "abc123");
        // Waits for this exact text, so an earlier toast can't end the wait too soon.
        AppTest.until("the change", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abc123", pwd());
        // After success the old and repeat fields are emptied.
        assertEquals("", PersonInfoActivityTest.text(password, R.id.old_pw));
        assertEquals("", PersonInfoActivityTest.text(password, R.id.new_pw_s));
    }

    @Test
    public void theFieldsAreChecked() {
        ChangePasswordActivity password = password();
        // Each fill breaks one local rule: a blank field, a new password equal to the old one, and
        // a mismatched repeat. None reaches the server, so the toasts are read without waiting.
        fill(password, "123456", "", "abc123");
        assertEquals("请输入原密码、新密码及确认密码", ShadowToast.getTextOfLatestToast());
        fill(password, "123456", "123456", "123456");
        assertEquals("新密码不能与原密码相同，请重新输入", ShadowToast.getTextOfLatestToast());
        fill(password, "123456", "abc123", "abc124");
        assertEquals("两次新密码输入不同，请重新输入", ShadowToast.getTextOfLatestToast());
        // No rejected attempt may change the stored password.
        assertEquals("123456", pwd());
    }

    @Test
    public void aWrongOldPasswordChangesNothing() {
        ChangePasswordActivity password = password();
        // The old password is checked by the server, so the refusal must be waited for.
        fill(password, "654321", "abc123", "abc123");
        AppTest.until("the refusal", () -> "出错，没能修改密码！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", pwd());
    }
}
