/*
 * Registration runs in steps inside one activity, and the same register button drives each step.
 * It first sends the phone for a code, then checks the typed code. Once the password layout shows,
 * it submits the two passwords. The tests read the SMS code and the saved account straight from
 * the backend store, and they wait for server answers with AppTest.until. The full path hands the
 * result back to login and logs in, which is why each test ends by leaving the main screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.fragment.MainActivityTest;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Registering a parent by phone: SMS code, check, password; and the registration agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterNormalActivityTest {

    /**
     * This number is not registered in the seed data; the already-registered number is exercised
     * separately.
     */
    private static final String PHONE = "13912345678";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @After
    public void tearDown() {
        // Only the full registration test reaches the main screen, but tearDown leaves it after
        // every test.
        MainActivityTest.leaveMainScreen();
    }

    @Test
    public void registerFillsLoginThenLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        RegisterNormalActivity register = AppTest.next(login, RegisterNormalActivity.class);

        askCode(register, PHONE);
        // After the code step opens, the entered phone is echoed in a read-only label.
        assertEquals(PHONE, ((TextView) register.findViewById(R.id.tvPhone)).getText().toString());
        set(register, R.id.etCaptchas, Backend.store().lastSms(PHONE));
        // With the code from the backend typed in, this tap checks it and, on success, shows the
        // password step.
        register.findViewById(R.id.btnRegister).performClick();
        AppTest.until("the password step", () -> register.findViewById(R.id.layPwd).getVisibility() == View.VISIBLE);
        set(register, R.id.etPwd, "abc123");
        set(register, R.id.etAgainPwd, "abc123");
        // The same button now submits the passwords, and the screen finishes once the account is
        // saved.
        register.findViewById(R.id.btnRegister).performClick();
        AppTest.until("the account", register::isFinishing);

        JSONObject account = Backend.store().account(PHONE);
        assertEquals("abc123", account.getString("pwd"));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Robolectric does not pass a finished activity's result back by itself. The register
        // result is handed to login here, and login fills both fields from it.
        shadowOf(login).receiveResult(register.getIntent(), Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.loginaccount)).getText().toString());
        assertEquals("abc123", ((EditText) login.findViewById(R.id.loginpassword)).getText().toString());
        // With the filled fields, the login tap must start the main screen.
        login.findViewById(R.id.login).performClick();
        AppTest.next(login, MainActivity.class);
    }

    @Test
    public void registeredPhoneShowsServerMessage() {
        RegisterNormalActivity register = Robolectric.buildActivity(RegisterNormalActivity.class).setup().get();
        set(register, R.id.etPhone, "13800000001");
        register.findViewById(R.id.btnRegister).performClick();
        TextView warn = (TextView) register.findViewById(R.id.tvWarn);
        AppTest.until("the server's answer", () -> warn.getVisibility() == View.VISIBLE);
        assertEquals("该手机号已注册", warn.getText().toString());
        // The server refuses an already-registered phone before any code is sent, so no SMS is
        // stored for it.
        assertNull(Backend.store().lastSms("13800000001"));
    }

    @Test
    public void phoneIsChecked() {
        RegisterNormalActivity register = Robolectric.buildActivity(RegisterNormalActivity.class).setup().get();
        register.findViewById(R.id.btnRegister).performClick();
        // With an empty phone, the app refuses locally and shows a toast.
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
        set(register, R.id.etPhone, "1391234567");
        register.findViewById(R.id.btnRegister).performClick();
        // A ten-digit number is refused locally as malformed.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Neither refusal reaches the server, so the sms table stays empty.
        assertTrue(Backend.store().rows("sms").isEmpty());
    }

    @Test
    public void wrongCodeIsRefused() {
        RegisterNormalActivity register = Robolectric.buildActivity(RegisterNormalActivity.class).setup().get();
        askCode(register, PHONE);
        // An empty code is caught locally, before the server is asked.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());

        // The next step picks a code that surely differs from the one sent: 222222 if the sent
        // code is 111111, otherwise 111111.
        String code = Backend.store().lastSms(PHONE);
        set(register, R.id.etCaptchas, code.equals("111111") ? "222222" : "111111");
        register.findViewById(R.id.btnRegister).performClick();
        TextView warn = (TextView) register.findViewById(R.id.tvWarn);
        AppTest.until("the server's answer", () -> warn.getText().toString().equals("验证码错误"));
        // A refused code keeps the password step hidden, and no account is created.
        assertEquals(View.GONE, register.findViewById(R.id.layPwd).getVisibility());
        assertNull(Backend.store().account(PHONE));
    }

    @Test
    public void passwordsMustMatch() {
        RegisterNormalActivity register = Robolectric.buildActivity(RegisterNormalActivity.class).setup().get();
        askCode(register, PHONE);
        set(register, R.id.etCaptchas, Backend.store().lastSms(PHONE));
        register.findViewById(R.id.btnRegister).performClick();
        AppTest.until("the password step", () -> register.findViewById(R.id.layPwd).getVisibility() == View.VISIBLE);

        // Password checks run in order: empty password, then empty confirmation, then mismatch.
        // Each tap reports only the first rule that fails, so the fields are filled one at a time
        // between taps.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        set(register, R.id.etPwd, "abc123");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("请输入确定密码", ShadowToast.getTextOfLatestToast());
        set(register, R.id.etAgainPwd, "abc124");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("两次密码不一致，请检查", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.store().account(PHONE));
    }

    /** Nothing in the app starts the agreement: it is reached by intent; it shows and its back closes it. */
    @Test
    public void agreementShowsAndCloses() {
        // The agreement is built directly from its class; imageView1 is both shown and the control
        // that closes it.
        AgreeRegisterActivity agree = Robolectric.buildActivity(AgreeRegisterActivity.class).setup().get();
        assertTrue(agree.findViewById(R.id.imageView1).isShown());
        agree.findViewById(R.id.imageView1).performClick();
        assertTrue(agree.isFinishing());
    }

    /** Enters the phone and asks for the code; waits for the code step. */
    private static void askCode(RegisterNormalActivity register, String phone) {
        set(register, R.id.etPhone, phone);
        // This is the first step of the register button: it sends the phone number for a code.
        register.findViewById(R.id.btnRegister).performClick();
        // The code field's layout appears only after the server answers.
        AppTest.until("the code step", () -> register.findViewById(R.id.layCaptchas).getVisibility() == View.VISIBLE);
    }

    /**
     * The id must name an EditText, or the cast throws.
     */
    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
