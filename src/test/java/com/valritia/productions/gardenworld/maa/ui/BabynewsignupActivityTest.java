/*
 * Robolectric tests of the sign-up form. openForm reaches it by tapping the sign-up button on an
 * activity page, and form builds it directly from the three extras the page passes. The free and
 * paid paths are checked through the toast, whether the form finishes, and the backend's signup
 * and activity rows; the other tests cover refusals and field checks that leave no new signup row.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 填写报名单: signing up for an activity from its page; a free one is done at once, a paid one goes
 * to Alipay (the stand-in answers unpaid). The form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class BabynewsignupActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /**
     * btnSign on the page starts the form; next fails unless the form is the screen started.
     */
    private static BabynewsignupActivity openForm(BabysingupContentActivity page) {
        page.findViewById(R.id.btnSign).performClick();
        return AppTest.next(page, BabynewsignupActivity.class);
    }

    /** The form as the activity's page opens it, without going through the page (a logged-in user). */
    private static BabynewsignupActivity form(String type, String id, String price) {
        // form skips the page, so it logs in on its own; the form's name and phone come from the
        // logged-in user.
        AppTest.login("13800000001", "123456");
        // Only type, id and price are passed: type 1 with price 0.0 is used for the free activity
        // 7901, and type 3 for goods, which shows the address field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabynewsignupActivity.class)
                .putExtra("activity_type", type).putExtra("activity_id", id).putExtra("activity_price", price);
        return Robolectric.buildActivity(BabynewsignupActivity.class, intent).setup().get();
    }

    private static void set(BabynewsignupActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(BabynewsignupActivity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    @Test
    public void freeSignUpIsStoredAndOpensSharing() {
        BabysingupContentActivity page = SignupTesting.openActivity(0);
        BabynewsignupActivity form = openForm(page);
        // Name and phone are filled in from the logged-in user's account.
        assertEquals("小明妈妈", text(form, R.id.etparentname));
        assertEquals("13800000001", text(form, R.id.etphone));
        // Activity 7901 is free, so the total row is hidden and the button reads as submit.
        assertEquals(View.GONE, form.findViewById(R.id.layTotal).getVisibility());
        assertEquals("提交报名", ((Button) form.findViewById(R.id.btnOk)).getText().toString());
        set(form, R.id.etparentnum, "2");
        set(form, R.id.etMessage, "我们一家三口");
        form.findViewById(R.id.btnOk).performClick();

        // Submitting runs in the background, and the form finishing marks success.
        AppTest.until("the sign-up", () -> form.isFinishing());
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        JSONObject signup = Backend.store().find("signup", "mainid", "7901");
        assertEquals("1001", signup.getString("acc_id"));
        assertEquals("2", signup.getString("parentnum"));
        assertEquals("小明妈妈", signup.getString("parentname"));
        assertEquals("我们一家三口", signup.getString("message"));
        // A free sign-up stores paystatenote 0; the paid test expects 1.
        assertEquals("0", signup.getString("paystatenote"));
        // The activity's seeded count of 12 rises by one.
        assertEquals(13, Backend.store().find("activity", "id", "7901").getIntValue("signupnum"));

        // With the form's result handed back, the share menu now opens the photo-share screen,
        // which the page refuses before a sign-up.
        CircleTesting.returnResult(page, form);
        page.findViewById(R.id.btnOk).performClick();
        CircleTesting.popup().findViewById(R.id.btn_video).performClick();
        AppTest.next(page, AddSignupShareActivity.class);
    }

    @Test
    public void paidSignUpIsStoredAndLeftUnpaid() {
        BabynewsignupActivity form = openForm(SignupTesting.openActivity(1));
        // Activity 7902 costs 80.0, so 3 participants give a total of 80.0 × 3 = 240.0, updated as
        // the count is typed.
        assertEquals("80.0", text(form, R.id.etPrice));
        assertEquals("立即支付", ((Button) form.findViewById(R.id.btnOk)).getText().toString());
        set(form, R.id.etparentnum, "3");
        assertEquals("240.0", text(form, R.id.etTotal));
        form.findViewById(R.id.btnOk).performClick();

        // The payment does not complete here, so the toast reports failure and the form stays
        // open. The sign-up row is already stored with the amount and a 15-character trade number.
        AppTest.until("the pay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        JSONObject signup = Backend.store().find("signup", "mainid", "7902");
        assertEquals("1", signup.getString("paystatenote"));
        assertEquals("240.0", signup.getString("payamt"));
        assertEquals(15, signup.getString("tradeno").length());
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void secondSignUpIsRefused() {
        // An existing sign-up for 7901 makes the backend refuse a second one: the form closes with
        // a toast pointing to 我的, and the row count stays at 1.
        SignupTesting.signedUp("7901", "0");
        BabynewsignupActivity form = openForm(SignupTesting.openActivity(0));
        set(form, R.id.etparentnum, "1");
        form.findViewById(R.id.btnOk).performClick();

        AppTest.until("the answer", () -> form.isFinishing());
        assertEquals("该活动您已经报名，请在'我的'中查询", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.store().rows("signup").size());
    }

    @Test
    public void eachMissingFieldIsAskedFor() {
        // Fields are checked in the order name, participant count, phone present, phone format,
        // and each toast appears only once the fields before it pass.
        BabynewsignupActivity form = form("1", "7901", "0.0");
        set(form, R.id.etparentname, "");
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("请填写联系家长姓名", ShadowToast.getTextOfLatestToast());

        set(form, R.id.etparentname, "小明妈妈");
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("请填写参加人数", ShadowToast.getTextOfLatestToast());

        set(form, R.id.etparentnum, "2");
        set(form, R.id.etphone, "");
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());

        set(form, R.id.etphone, "1380000");
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("请填写正确的联系方式", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(Backend.store().rows("signup").isEmpty());
    }

    @Test
    public void goodsNeedAnAddress() {
        // Type 3 shows the address field and refuses to submit until it is filled.
        BabynewsignupActivity form = form("3", "7903", "199.0");
        assertEquals(View.VISIBLE, form.findViewById(R.id.layAdress).getVisibility());
        set(form, R.id.etparentnum, "1");
        form.findViewById(R.id.btnOk).performClick();

        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.store().rows("signup").isEmpty());
    }

    @Test
    public void activityGoneMeanwhileIsToldSo() {
        // The backend has no activity 7999, so it answers that the activity does not exist and
        // nothing is stored.
        BabynewsignupActivity form = form("1", "7999", "0.0");
        set(form, R.id.etparentnum, "1");
        form.findViewById(R.id.btnOk).performClick();

        AppTest.until("the answer", () -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertTrue(Backend.store().rows("signup").isEmpty());
    }
}
