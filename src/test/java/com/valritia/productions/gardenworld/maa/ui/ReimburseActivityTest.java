/*
 * Tests the refund request screen reached from my picture books. Each test seeds a membership, and
 * sometimes a borrowing, into the backend store through the member and borrowed helpers. refund()
 * opens the screen and waits for the balance. fill types the holder, bank and card number, then
 * taps the refund button. Checks then read the toast and the book_refund rows the backend saved.
 * The tests cover success, a book still on loan, missing or bad bank fields, and a zero balance.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.DrawLibraryDetailTest.borrowed;
import static com.valritia.productions.gardenworld.maa.ui.DrawLibraryDetailTest.member;
import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Asking for the refund of the picture-book membership, from my picture books. */
@RunWith(RobolectricTestRunner.class)
public class ReimburseActivityTest {

    /**
     * This card number is accepted. The bad card in the validation test differs from it only in
     * its last digit.
     */
    private static final String CARD = "6222020200112233446";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The refund screen of the member, opened from my picture books, with its balance shown. */
    private static ReimburseActivity refund() {
        MyDrawlibraryActivity mine = MyDrawlibraryActivityTest.mine();
        mine.findViewById(R.id.request).performClick();
        ReimburseActivity refund = AppTest.next(mine, ReimburseActivity.class);
        // The balance arrives asynchronously, so the screen is ready only once the money label has
        // text.
        AppTest.until("the balance", () -> text(refund, R.id.money).length() > 0);
        return refund;
    }

    private static void fill(ReimburseActivity refund, String holder, String bank, String card) {
        ((EditText) refund.findViewById(R.id.bank_card)).setText(holder);
        ((EditText) refund.findViewById(R.id.bank_)).setText(bank);
        ((EditText) refund.findViewById(R.id.bank_number)).setText(card);
        // fill always taps the refund button, so each call is a separate submission attempt.
        refund.findViewById(R.id.tuimoney).performClick();
    }

    @Test
    public void theBalanceIsAskedBackToTheCard() {
        // The first argument matches the memberid later found in book_refund, and the third is
        // shown as the balance: 30 becomes "30 元".
        member("81", "5001", "30");
        // A borrowing whose status is returned does not block the refund.
        borrowed("92", "8302", "5001", "已归还");
        ReimburseActivity refund = refund();
        assertEquals("申请退款", text(refund, R.id.tvTitle));
        assertEquals("30 元", text(refund, R.id.money));
        fill(refund, "李芳", "招商银行", CARD);
        LibraryAndVideoScreens.toast("申请退款成功");
        assertTrue(refund.isFinishing());
        // The saved row maps each typed field to a column (holder to cardholder, bank to bank,
        // card to bankcard), and amt is the full balance.
        JSONObject asked = Backend.store().find("book_refund", "memberid", "81");
        assertEquals("30", asked.getString("amt"));
        assertEquals("招商银行", asked.getString("bank"));
        assertEquals(CARD, asked.getString("bankcard"));
        assertEquals("李芳", asked.getString("cardholder"));
    }

    @Test
    public void booksOnLoanAreGivenBackFirst() {
        member("81", "5001", "30");
        // Here the borrowing is still on loan, so the request is refused and nothing is saved.
        borrowed("91", "8301", "5001", "借阅中");
        ReimburseActivity refund = refund();
        fill(refund, "李芳", "招商银行", CARD);
        LibraryAndVideoScreens.toast("请返还借阅的图书或删除申请的图书");
        assertFalse(refund.isFinishing());
        assertTrue(Backend.store().rows("book_refund").isEmpty());
    }

    @Test
    public void eachBankFieldIsNeededAndTheCardChecked() {
        member("81", "5001", "30");
        ReimburseActivity refund = refund();
        // Each call leaves exactly one field empty. The checks run holder, bank, card, then the
        // card number's validity, so each toast names the field left out.
        fill(refund, "", "招商银行", CARD);
        assertEquals("持卡人不能为空", ShadowToast.getTextOfLatestToast());
        fill(refund, "李芳", "", CARD);
        assertEquals("开户银行不能为空", ShadowToast.getTextOfLatestToast());
        fill(refund, "李芳", "招商银行", "");
        assertEquals("银行卡号不能为空", ShadowToast.getTextOfLatestToast());
        fill(refund, "李芳", "招商银行", "6222020200112233440");
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        // Pending work is run before the table is checked, so an asynchronous save could not slip
        // past the assertion.
        LibraryAndVideoScreens.settle();
        assertTrue(Backend.store().rows("book_refund").isEmpty());
    }

    @Test
    public void nothingLeftIsNotRefunded() {
        member("81", "5001", "0");
        ReimburseActivity refund = refund();
        // With a zero balance, the money label shows the insufficient-balance text instead of an
        // amount, and submitting repeats it as a toast.
        assertEquals("余额不足", text(refund, R.id.money));
        fill(refund, "李芳", "招商银行", CARD);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        LibraryAndVideoScreens.settle();
        assertTrue(Backend.store().rows("book_refund").isEmpty());
    }
}
