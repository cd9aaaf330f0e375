/*
 * Drives the picture-book membership screen through Robolectric against the in-process backend.
 * The membership() helper opens a book's detail for a child who is not yet a member, presses
 * borrow, waits for the fee list, and hands back the screen every test starts from. The tests
 * check the two listed fees, that paying a chosen fee leaves only an unpaid order and no member
 * row while the screen stays open, and that pressing open with no fee chosen sends no order.
 * Results are read back from Backend.store(), which setUp prepares before each test.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The membership of the picture-book library, offered when a child who is not a member borrows a
 * book. It is a purchase: the pay stand-in answers unpaid, so no one becomes a member here.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawLibraryMemberTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The membership offered to the only child of 13800000002 on borrowing a book, its fees shown. */
    public static DrawLibraryMember membership() {
        // Public and static so other tests can reach the same screen; the borrow press on the
        // detail is what leads to the membership screen, which AppTest.next then picks up.
        DrawLibraryDetail detail = DrawLibraryDetailTest.detail("13800000002", "8302");
        detail.findViewById(R.id.btnOk).performClick();
        DrawLibraryMember membership = AppTest.next(detail, DrawLibraryMember.class);
        ListView fees = (ListView) membership.findViewById(R.id.lvFee);
        // The fees load asynchronously, so the wait is needed; without it the assertions could
        // read an empty adapter.
        AppTest.until("the fees", () -> fees.getAdapter().getCount() > 0);
        return membership;
    }

    @Test
    public void listsTheFeesOfTheNursery() {
        DrawLibraryMember membership = membership();
        ListView fees = (ListView) membership.findViewById(R.id.lvFee);
        assertEquals("开通会员", text(membership, R.id.tvTitle));
        assertEquals(2, fees.getAdapter().getCount());
        assertEquals("月卡会员  30元", fees.getAdapter().getItem(0));
        assertEquals("年卡会员  300元", fees.getAdapter().getItem(1));
    }

    @Test
    public void anUnpaidOrderMakesNoMember() {
        DrawLibraryMember membership = membership();
        // Row 1 is the second fee, the yearly one, which is why the order below carries fee id
        // 8402 and amount 300.
        Views.clickRow((ListView) membership.findViewById(R.id.lvFee), 1);
        membership.findViewById(R.id.btnOpen).performClick();
        // The failed payment is seen first as a toast, and only then is the store checked.
        LibraryAndVideoScreens.toast("支付失败");
        // get(0) relies on the click having created exactly one order in a table that starts
        // empty.
        JSONObject order = Backend.store().rows("book_order").get(0);
        assertEquals("5002", order.getString("childid"));
        assertEquals("8402", order.getString("feeid"));
        assertEquals("300", order.getString("amt"));
        assertEquals("unpaid", order.getString("state"));
        assertTrue(Backend.store().rows("book_member").isEmpty());
        // The screen stays open after the failure, so the fee can be chosen and paid again.
        assertFalse(membership.isFinishing());
    }

    @Test
    public void aFeeIsToBeChosen() {
        DrawLibraryMember membership = membership();
        membership.findViewById(R.id.btnOpen).performClick();
        assertEquals("请选择会员类型", ShadowToast.getTextOfLatestToast());
        // Settling first lets any pending request land, so the empty order table shows that the
        // click sent nothing.
        LibraryAndVideoScreens.settle();
        assertTrue(Backend.store().rows("book_order").isEmpty());
    }
}
