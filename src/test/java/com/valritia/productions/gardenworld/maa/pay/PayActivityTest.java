/*
 * Tests the service pay screen, opened with a goods name and a monthly unit price. It checks the
 * shown totals, the funcorder row the server creates, and how the app handles paid and unpaid
 * orders. The static SignupPayUtil.sdkResult is saved and restored around each test. The
 * package-level paid helper, also used by DrawLibraryMemberPayTest, flips the server's order to
 * paid from the test thread while the app waits for its pay answer. That lets a test decide what
 * the server reports when the app checks; without it, as in the last test, the order stays unpaid.
 */
package com.valritia.productions.gardenworld.maa.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.VideoActivity;
import com.valritia.productions.gardenworld.maa.ui.VideoActivityTest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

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
 * Paying for a service (the class cameras), as the cameras' screen opens it when the video is not
 * paid. The pay stand-in answers unpaid; only test code makes a payment.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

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

    /**
     * Marks the order of a table paid, as the payment service tells the server, as soon as the
     * server made it: before the app hears back (the main looper is not run meanwhile).
     */
    static JSONObject paid(String table) {
        // Polls every 5 ms for up to ten seconds for the first row in the table whose state is
        // unpaid. Only the test thread sleeps; the main looper is not idled, so callbacks queued
        // on it wait for the caller's next until.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JSONObject order = Backend.store().find(table, "state", "unpaid");
            if (order != null) {
                // Changes the stored row itself. The returned object is that row, so a later read
                // of its state shows what the app wrote, as aPaidOrderIsDoneAndReturnsOk checks
                // with done.
                order.put("state", "paid");
                return order;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // fail throws an AssertionError, so the null return is never reached.
        fail("no order in " + table);
        return null;
    }

    /** The pay screen as the cameras' screen opens it, for the logged-in parent of 小明. */
    private static PayActivity pay() {
        AppTest.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("goods", "班级在线视频").putExtra("unitprice", "30.0");
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServiceAndTheTotalOfTheMonths() {
        PayActivity pay = pay();
        assertEquals("开通服务", text(pay, R.id.tvTitle));
        assertEquals("班级在线视频", text(pay, R.id.tvGoods));
        assertEquals("单价：30.00元/月", text(pay, R.id.tvPrice));
        assertEquals("合计：30.00元", text(pay, R.id.tvTotal));
        pay.findViewById(R.id.rbMonth6).performClick();
        assertEquals("合计：180.00元", text(pay, R.id.tvTotal));
    }

    @Test
    public void theOrderIsNotPaidByTheStandIn() {
        PayActivity pay = pay();
        // Three months at 30.0 give the 90.00 asserted as amt below.
        pay.findViewById(R.id.rbMonth3).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        // Without a paid answer the screen shows a failure toast, yet the server has already
        // created the order row with state unpaid.
        AppTest.until("the answer of the payment", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = Backend.store().rows("funcorder").get(0);
        assertEquals("1001", order.getString("acc_id"));
        assertEquals("2001", order.getString("ou_id"));
        assertEquals("班级在线视频", order.getString("goods"));
        assertEquals("3", order.getString("months"));
        assertEquals("90.00", order.getString("amt"));
        assertEquals("unpaid", order.getString("state"));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aPaidOrderIsDoneAndReturnsOk() {
        SignupPayUtil.sdkResult = "resultStatus={9000};memo={};result={}";
        PayActivity pay = pay();
        pay.findViewById(R.id.btnPay).performClick();
        JSONObject order = paid("funcorder");
        AppTest.until("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("done", order.getString("state"));
    }

    @Test
    public void aPaidClassCameraOrderListsTheChannels() {
        SignupPayUtil.sdkResult = "resultStatus={9000};memo={};result={}";
        // Cleared first, so the wait below sees a dialog opened in this test and not one left from
        // before.
        MessageDialog.dialogDel = null;
        VideoActivity cameras = VideoActivityTest.cameras("13800000001");
        // The cameras' screen offers the unpaid service in a MessageDialog; confirming it starts
        // PayActivity.
        AppTest.until("the offer", () -> MessageDialog.dialogDel != null && MessageDialog.dialogDel.isShowing());
        MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
        PayActivity pay = AppTest.next(cameras, PayActivity.class);
        pay.findViewById(R.id.btnPay).performClick();
        paid("funcorder");
        AppTest.until("the payment", () -> pay.isFinishing());
        // The pay screen's result code is handed back by hand, since Robolectric does not return
        // it from a finished screen.
        shadowOf(cameras).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);

        ListView channels = (ListView) cameras.findViewById(R.id.lvVideo);
        AppTest.until("the channels", () -> channels.getAdapter().getCount() == 2);
        // The expected expiry is one month from today in yyyy-MM-dd, matching the single month the
        // pay screen starts on, as the first test's 30.00 total shows.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        String expiry = "到期时间：" + new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
        AppTest.until("the paid month", () -> text(cameras, R.id.tvTime).startsWith(expiry));
        // the next visit: paid, no offer
        MessageDialog.dialogDel = null;
        // A second cameras screen, built without an intent, must find the order already paid. It
        // lists the same channels and expiry, and leaves dialogDel null because no offer is shown.
        VideoActivity again = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ListView listed = (ListView) again.findViewById(R.id.lvVideo);
        AppTest.until("the channels", () -> listed.getAdapter().getCount() == 2);
        AppTest.until("the same month", () -> text(again, R.id.tvTime).startsWith(expiry));
        assertNull(MessageDialog.dialogDel);
    }

    @Test
    public void anOrderNotPaidAtTheServerIsNotDone() {
        // The pay answer here is the one the paid tests use, but no paid call marks the order. The
        // server still holds it unpaid, so the app shows that toast and stays open.
        SignupPayUtil.sdkResult = "resultStatus={9000};memo={};result={}";
        PayActivity pay = pay();
        pay.findViewById(R.id.btnPay).performClick();
        AppTest.until("the server's answer", () -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals("unpaid", Backend.store().rows("funcorder").get(0).getString("state"));
    }
}
