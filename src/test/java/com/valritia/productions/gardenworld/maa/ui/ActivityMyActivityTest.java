/*
 * Exercises the list of a parent's activity sign-ups. open() seeds two sign-ups in the backend,
 * presses the OK button on the sign-up list and waits until both rows show; each test then works
 * on that screen. The tests check the row contents and which pay sections show, deleting through a
 * confirm dialog, and opening an activity from a row with its details passed as intent extras. Two
 * failing paths are also covered: a pay attempt that leaves the order unpaid, and a delete of an
 * order already removed from the store.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 我已报名的活动: the user's sign-ups, opened from the activities' "我的": free ones, unpaid ones with
 * pay and delete, each opening its activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMyActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** 小明妈妈 signed up for the sports day (free) and the farm trip (not paid yet). */
    public static ActivityMyActivity open() {
        // Activity 7902 gets 1, the paystatenote value the pay test later expects to find
        // unchanged for the unpaid order.
        SignupTesting.signedUp("7901", "0");
        SignupTesting.signedUp("7902", "1");
        BabySignupActivity list = SignupTesting.openList("13800000001");
        list.findViewById(R.id.btnOk).performClick();
        ActivityMyActivity mine = AppTest.next(list, ActivityMyActivity.class);
        // Rows come from an asynchronous load; waiting for exactly two means every caller starts
        // with both sign-ups listed.
        AppTest.until("my sign-ups", () -> CircleTesting.rows(mine, R.id.lsMain).size() == 2);
        return mine;
    }

    private static String text(View row, int id) {
        return BabySignupActivityTest.text(row, id);
    }

    @Test
    public void listsMySignUpsNewestFirst() {
        ActivityMyActivity mine = open();
        List<View> rows = CircleTesting.rows(mine, R.id.lsMain);
        // Row 0 is the farm trip (7902), the later sign-up, so the list puts the newest first.
        View unpaid = rows.get(0);
        assertEquals("农场采摘一日游", text(unpaid, R.id.tvActTitle));
        assertEquals("未支付", text(unpaid, R.id.tvPayState));
        assertEquals("订单号:0601090000123", text(unpaid, R.id.tvTradeno));
        assertEquals("数　　量:2", text(unpaid, R.id.tvPersoncount));
        assertEquals("金　　额:160.0", text(unpaid, R.id.tvPayprice));
        assertTrue(unpaid.findViewById(R.id.tvPayprice).isShown());
        assertTrue(unpaid.findViewById(R.id.btnPay).isShown());
        View free = rows.get(1);
        assertEquals("亲子运动会", text(free, R.id.tvActTitle));
        // For the free row layUnPay shows while layPay and layChoice are GONE, the reverse of the
        // unpaid row above, where the price and pay button show.
        assertTrue(free.findViewById(R.id.layUnPay).isShown());
        assertEquals(View.GONE, free.findViewById(R.id.layPay).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.layChoice).getVisibility());
    }

    @Test
    public void deleteRemovesTheOrder() {
        ActivityMyActivity mine = open();
        // Delete asks first; clicking the confirm button in the latest dialog sends the request.
        CircleTesting.rows(mine, R.id.lsMain).get(0).findViewById(R.id.btnDel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnConfirm).performClick();

        AppTest.until("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, CircleTesting.rows(mine, R.id.lsMain).size());
        assertEquals("亲子运动会", text(CircleTesting.rows(mine, R.id.lsMain).get(0), R.id.tvActTitle));
        // The order must be gone from the store as well, not only from the list.
        assertEquals(null, Backend.store().find("signup", "mainid", "7902"));
    }

    @Test
    public void rowOpensItsActivity() {
        ActivityMyActivity mine = open();
        ListView list = (ListView) mine.findViewById(R.id.lsMain);
        // Position 1 opens the first data row's activity (7902), so list positions here run one
        // ahead of the row index.
        list.performItemClick(CircleTesting.rows(mine, R.id.lsMain).get(0), 1, 0);

        Intent intent = AppTest.next(mine, BabysingupContentActivity.class).getIntent();
        assertEquals("7902", intent.getStringExtra("activity_id"));
        assertEquals("农场采摘一日游", intent.getStringExtra("activity_title"));
        assertEquals("2", intent.getStringExtra("activity_type"));
        assertEquals("10", intent.getStringExtra("activity_daynum"));
        // The extras carry type, day count and unit price as strings; 80.0 per person times the 2
        // people on the row gives the row's 160.0 amount.
        assertEquals("80.0", intent.getStringExtra("activity_price"));
    }

    // ---------------------------------------------------------------- failures

    @Test
    public void payingAnUnpaidOrderFailsWithTheStandIn() {
        ActivityMyActivity mine = open();
        // Paying the unpaid order ends in the 支付失败 toast, while the stored paystatenote stays 1
        // and the row still reads 未支付.
        CircleTesting.rows(mine, R.id.lsMain).get(0).findViewById(R.id.btnPay).performClick();

        AppTest.until("the pay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", Backend.store().find("signup", "mainid", "7902").getString("paystatenote"));
        assertEquals("未支付", text(CircleTesting.rows(mine, R.id.lsMain).get(0), R.id.tvPayState));
    }

    @Test
    public void orderGoneMeanwhileIsNotDeleted() {
        ActivityMyActivity mine = open();
        CircleTesting.rows(mine, R.id.lsMain).get(0).findViewById(R.id.btnDel).performClick();
        // The order is removed between opening the dialog and confirming, so the server answers
        // with E1001 in the toast and the list keeps both rows.
        Backend.store().rows("signup").remove(Backend.store().find("signup", "mainid", "7902"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        AppTest.until("the answer", () -> "删除失败E1001".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, CircleTesting.rows(mine, R.id.lsMain).size());
    }
}
