/*
 * Covers paying for an activity sign-up along three paths: the full journey from the school tab
 * through the form to my sign-ups, paying an order from the my-sign-ups list, and an answer that
 * leaves payment pending. Each test overrides the static SignupPayUtil.sdkResult, which setUp
 * saves and tearDown restores. Each then checks the toast, the signup and activity rows in the
 * backend store, and what the screens show afterwards. The private text helper reads a TextView
 * inside a list row.
 */
package com.valritia.productions.gardenworld.maa.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.ActivityMyActivity;
import com.valritia.productions.gardenworld.maa.ui.ActivityMyActivityTest;
import com.valritia.productions.gardenworld.maa.ui.AddSignupShareActivity;
import com.valritia.productions.gardenworld.maa.ui.BabySignupActivity;
import com.valritia.productions.gardenworld.maa.ui.BabynewsignupActivity;
import com.valritia.productions.gardenworld.maa.ui.BabysingupContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Paying for a sign-up: only here, where the test sets the Alipay stand-in to answer paid (or
 * pending); elsewhere it answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidSignupTest {

    private String unpaid;

    @Before
    public void setUp() {
        AppTest.backend();
        unpaid = SignupPayUtil.sdkResult;
    }

    @After
    public void tearDown() {
        SignupPayUtil.sdkResult = unpaid;
    }

    @Test
    public void paidSignUpLetsTheUserShareAndShowsItsVoucher() {
        SignupPayUtil.sdkResult = "resultStatus={9000};memo={};result={success=\"true\"}";
        MainActivity main = AppTest.login("13800000001", "123456");
        View school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02").getView();
        // The school tab fills its function icons only after a request, so iv14 may be missing or
        // have no listener until then, and an earlier click would do nothing.
        AppTest.until("the school tab's functions", () -> school.findViewById(R.id.iv14) != null
                && school.findViewById(R.id.iv14).hasOnClickListeners());
        school.findViewById(R.id.iv14).performClick();
        BabySignupActivity list = AppTest.next(main, BabySignupActivity.class);
        ListView activities = (ListView) list.findViewById(R.id.list_consult);
        AppTest.until("the activities", () -> activities.getAdapter().getCount() == 5);
        // Position 2, with a null view and id 0, picks the third activity. The store lookups below
        // use mainid 7902 for the sign-up this creates.
        activities.performItemClick(null, 2, 0);
        BabysingupContentActivity page = AppTest.next(list, BabysingupContentActivity.class);
        page.findViewById(R.id.btnSign).performClick();
        BabynewsignupActivity form = AppTest.next(page, BabynewsignupActivity.class);
        ((EditText) form.findViewById(R.id.etparentnum)).setText("2");
        form.findViewById(R.id.btnOk).performClick();

        // The form finishes only after the payment goes through, which marks the end of the whole
        // pay round trip.
        AppTest.until("the payment", () -> form.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JSONObject signup = Backend.store().find("signup", "mainid", "7902");
        assertEquals("2", signup.getString("paystatenote"));
        // The expected amount of 160.0 and state note of 2 follow from the 2 entered in
        // etparentnum above.
        assertEquals("160.0", signup.getString("payamt"));
        assertEquals(7, Backend.store().find("activity", "id", "7902").getIntValue("payednum"));

        // Robolectric does not deliver a finished activity's result on its own, so the form's
        // result code and intent are passed to the content page by hand before its button is used.
        shadowOf(page).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        page.findViewById(R.id.btnOk).performClick();
        // The share choices open in a popup window, found through the application shadow's latest
        // popup rather than the page's own views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_video).performClick();
        AppTest.next(page, AddSignupShareActivity.class);

        list.findViewById(R.id.btnOk).performClick();
        ActivityMyActivity mine = AppTest.next(list, ActivityMyActivity.class);
        ListView orders = (ListView) mine.findViewById(R.id.lsMain);
        // Three rows are expected; row 1 is the sign-up checked below as paid, with its voucher
        // code taken from the stored signup.
        AppTest.until("my sign-up", () -> orders.getAdapter().getCount() == 3);
        View row = orders.getAdapter().getView(1, null, orders);
        assertEquals("已支付成功", text(row, R.id.tvPayState));
        assertEquals("券码：" + signup.getString("idcode"), text(row, R.id.tvIdcode));
        // A paid row hides its choice area.
        assertEquals(View.GONE, row.findViewById(R.id.layChoice).getVisibility());
    }

    @Test
    public void anOrderPaidFromMySignUpsIsShownPaid() {
        SignupPayUtil.sdkResult = "resultStatus={9000};memo={};result={success=\"true\"}";
        ActivityMyActivity mine = ActivityMyActivityTest.open();
        ListView orders = (ListView) mine.findViewById(R.id.lsMain);
        // The pay button is reached on a row view the adapter builds for position 1, the same
        // position asserted paid below.
        orders.getAdapter().getView(1, null, orders).findViewById(R.id.btnPay).performClick();

        AppTest.until("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", Backend.store().find("signup", "mainid", "7902").getString("paystatenote"));
        // A new row view is built on each poll, since the list reloads after payment; until also
        // swallows errors thrown while it is mid-reload.
        AppTest.until("the list again", () -> "已支付成功".equals(text(orders.getAdapter().getView(1, null, orders), R.id.tvPayState)));
    }

    @Test
    public void pendingPaymentIsToldAndStaysUnpaid() {
        SignupPayUtil.sdkResult = "resultStatus={8000};memo={};result={}";
        AppTest.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabynewsignupActivity.class)
                .putExtra("activity_type", "2").putExtra("activity_id", "7902").putExtra("activity_price", "80.0");
        // Built straight from an intent carrying the extras the form reads, skipping the
        // school-tab path; one person at 80.0.
        Activity form = Robolectric.buildActivity(BabynewsignupActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.etparentnum)).setText("1");
        form.findViewById(R.id.btnOk).performClick();

        // Polls the toast rather than the form finishing, because with this answer the form must
        // stay open.
        AppTest.until("the pay answer", () -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals("1", Backend.store().find("signup", "mainid", "7902").getString("paystatenote"));
        assertTrue(shadowOf(form).getResultCode() != Activity.RESULT_OK);
    }

    /**
     * Throws on a missing or non-TextView id. Inside until that counts as not yet and is retried.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
