/*
 * Drives the forgot-password screen in Robolectric against the backend that AppTest.backend()
 * prepares before each test, reading Backend.store() both to fetch the SMS code that was sent and
 * to check the stored password. The confirm button does double duty: askCode taps it to request a
 * code, then fill taps it again to submit the code and the new password twice. open() keeps its
 * controller in screen so tearDown can take the screen down. A screen reached from the login page
 * is not kept there, and tearDown skips it. Every test where the reset must fail checks that the
 * seeded password 123456 is unchanged.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivityTest;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Resetting a forgotten password by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class BackPasswordActivityTest {

    /**
     * The seeded account's phone; the sent-code message masks it as 138****0002, keeping the first
     * three and last four digits.
     */
    private static final String PHONE = "13800000002";

    /**
     * JUnit makes a new test instance per test, so this starts null and is set only by open().
     */
    private ActivityController<BackPasswordActivity> screen;

    @Before
    public void setUp() {
        // Every assertion below reads the store prepared here, so it must run before any screen is
        // built.
        AppTest.backend();
    }

    /** Its countdown runs on after it is left: a screen opened here goes as on a phone, window and all. */
    @After
    public void tearDown() {
        // Null in resetThenLoginWithNewPassword, which reaches the screen through the login page
        // instead of open().
        if (screen != null) {
            // The controller steps the lifecycle in Android's order, so pause must come before
            // stop and stop before destroy.
            screen.pause().stop().destroy();
        }
        // Runs for every test, since resetThenLoginWithNewPassword ends on the main screen after
        // AppTest.login.
        MainActivityTest.leaveMainScreen();
    }

    @Test
    public void resetThenLoginWithNewPassword() {
        // Starting from the real login page also checks that its find-password link starts this
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.find_password).performClick();
        // AppTest.next hands back the activity that the login page started, typed as the reset
        // screen.
        BackPasswordActivity reset = AppTest.next(login, BackPasswordActivity.class);

        askCode(reset, PHONE);
        // The phone in the confirmation keeps its first three and last four digits: 13800000002
        // shows as 138****0002.
        assertEquals("验证码已发送至手机138****0002，请注意查收", ((TextView) reset.findViewById(R.id.tvresult)).getText().toString());
        // lastSms returns the code the backend recorded for this phone, so the test enters the
        // right code without knowing it beforehand.
        fill(reset, Backend.store().lastSms(PHONE), "654321", "654321");
        // The screen finishes itself only after a successful reset, so isFinishing marks the
        // server's answer.
        AppTest.until("the reset", reset::isFinishing);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", Backend.store().account(PHONE).getString("pwd"));

        // Logging in with the new password proves the stored change takes effect end to end.
        AppTest.login(PHONE, "654321");
    }

    @Test
    public void unknownPhoneShowsServerMessage() {
        BackPasswordActivity reset = open();
        set(reset, R.id.etphone, "13812345678");
        reset.findViewById(R.id.btnconfirm).performClick();
        // The refusal comes back asynchronously, so the test waits for any toast and only then
        // checks its text.
        AppTest.until("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // The code step stays hidden, and no SMS row is written for the unregistered number.
        assertEquals(View.GONE, reset.findViewById(R.id.layresetpwd).getVisibility());
        assertNull(Backend.store().lastSms("13812345678"));
    }

    @Test
    public void phoneIsChecked() {
        BackPasswordActivity reset = open();
        // The empty field and the malformed number are rejected locally: each toast is there at
        // once with no wait, and the sms table stays empty.
        reset.findViewById(R.id.btnconfirm).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        set(reset, R.id.etphone, "23800000002");
        reset.findViewById(R.id.btnconfirm).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.store().rows("sms").isEmpty());
    }

    @Test
    public void wrongCodeLeavesPassword() {
        BackPasswordActivity reset = open();
        askCode(reset, PHONE);
        String code = Backend.store().lastSms(PHONE);
        // Picks a code certain to differ from the real one: if the sent code happens to be 111111,
        // 222222 is entered instead.
        fill(reset, code.equals("111111") ? "222222" : "111111", "654321", "654321");
        AppTest.until("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
        // 123456 is the seeded password; it must survive a wrong code.
        assertEquals("123456", Backend.store().account(PHONE).getString("pwd"));
    }

    @Test
    public void newPasswordsMustMatch() {
        BackPasswordActivity reset = open();
        askCode(reset, PHONE);
        String code = Backend.store().lastSms(PHONE);
        // Each call breaks one local check, in the order the screen tests them: code, new
        // password, repeat, then match. The toasts are read without waiting because none of these
        // reach the server.
        fill(reset, "", "654321", "654321");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        fill(reset, code, "", "");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        fill(reset, code, "654321", "");
        assertEquals("请输入再次输入密码", ShadowToast.getTextOfLatestToast());
        fill(reset, code, "654321", "654320");
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", Backend.store().account(PHONE).getString("pwd"));
    }

    /**
     * Keeps the controller so tearDown can destroy this screen.
     */
    private BackPasswordActivity open() {
        screen = Robolectric.buildActivity(BackPasswordActivity.class).setup();
        return screen.get();
    }

    /** Enters the phone and asks for the code; waits for the code step. */
    private static void askCode(BackPasswordActivity reset, String phone) {
        set(reset, R.id.etphone, phone);
        // On the phone step, the confirm button asks for the code.
        reset.findViewById(R.id.btnconfirm).performClick();
        // The code step becomes visible only after the server has sent the code.
        AppTest.until("the code step", () -> reset.findViewById(R.id.layresetpwd).getVisibility() == View.VISIBLE);
    }

    /** Fills the code step and taps "验证修改". */
    private static void fill(BackPasswordActivity reset, String code, String pwd, String again) {
        set(reset, R.id.etverification, code);
        set(reset, R.id.etnewpwd, pwd);
        set(reset, R.id.etchecknewpwd, again);
        // The same confirm button that asked for the code now submits the reset.
        reset.findViewById(R.id.btnconfirm).performClick();
    }

    /**
     * The id must name an EditText, or the cast fails.
     */
    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
