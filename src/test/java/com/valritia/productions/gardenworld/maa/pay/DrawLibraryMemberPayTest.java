/*
 * Checks that paying for a picture-book library membership makes the child a member. The test
 * picks the first fee row and starts payment. It then marks the server's order paid through
 * PayActivityTest.paid before the looper runs, and waits for the success toast. Last, it reads the
 * member and order rows in the backend store.
 */
package com.valritia.productions.gardenworld.maa.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;
import com.valritia.productions.gardenworld.maa.ui.DrawLibraryMember;
import com.valritia.productions.gardenworld.maa.ui.DrawLibraryMemberTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * A membership of the picture-book library that is paid: only test code may make a payment, here by
 * the answer of the pay stand-in and the paid order that the payment service would report.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawLibraryMemberPayTest {

    private String unpaid;

    @Before
    public void setUp() {
        AppTest.backend();
        // SignupPayUtil.sdkResult is a static shared by every test, so its value is kept here for
        // tearDown to restore; otherwise this test's answer would carry into later tests.
        unpaid = SignupPayUtil.sdkResult;
    }

    @After
    public void tearDown() {
        SignupPayUtil.sdkResult = unpaid;
    }

    @Test
    public void aPaidMembershipMakesTheChildAMember() {
        SignupPayUtil.sdkResult = "resultStatus={9000};memo={};result={}";
        DrawLibraryMember membership = DrawLibraryMemberTest.membership();
        Views.clickRow((ListView) membership.findViewById(R.id.lvFee), 0);
        membership.findViewById(R.id.btnOpen).performClick();
        // Must run right after the click and before any until call, while the main looper is still
        // idle, so the order is already paid when the app checks it.
        PayActivityTest.paid("book_order");

        AppTest.until("the membership", () -> "开通会员成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(membership.isFinishing());
        JSONObject member = Backend.store().find("book_member", "childid", "5002");
        assertEquals("2001", member.getString("ouid"));
        assertEquals("30", member.getString("balance"));
        assertEquals("done", Backend.store().rows("book_order").get(0).getString("state"));
    }
}
