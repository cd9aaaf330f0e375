/*
 * Covers one picture book's page and its lending rules, with the backend store seeded directly
 * through member and borrowed. detail opens the page with a booktitleid extra, as the book lists
 * do, and waits until the count of copies left is shown. borrow taps the button and reads the
 * private pop field, where the child chooser lives. choose picks a row and confirms. Tests then
 * check the toast, the popup and the book_borrow rows in the store for each outcome: lent, no
 * membership, only child, no child chosen, no copies left, three on loan already, and no balance.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** One picture book: what it is, how many are left, and borrowing it for a child. */
@RunWith(RobolectricTestRunner.class)
public class DrawLibraryDetailTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** A child's membership of the library, a purchase that only test code puts in. */
    static void member(String memberid, String childid, String balance) {
        // The balance is stored as a string, and 0 is enough to refuse a loan, as
        // aMembershipUsedUpLendsNoMore shows.
        Backend.store().insert("book_member", JSONObject.parseObject("{\"memberid\": \"" + memberid
                + "\", \"ouid\": \"2001\", \"childid\": \"" + childid + "\", \"balance\": \"" + balance + "\"}"));
    }

    /** A book of the child on loan or given back. */
    static void borrowed(String borrowid, String titleid, String childid, String state) {
        // The last character of borrowid becomes the last digit of the borrow day, so ids ending
        // in different digits get different times. The title name is built from titleid.
        Backend.store().insert("book_borrow", JSONObject.parseObject("{\"borrowid\": \"" + borrowid
                + "\", \"ouid\": \"2001\", \"childid\": \"" + childid + "\", \"titleid\": \"" + titleid
                + "\", \"titlename\": \"书" + titleid + "\", \"titleimg\": \"seed/book.png\", \"borrowtime\": \"2016-06-0"
                + borrowid.substring(borrowid.length() - 1) + " 10:00:00\", \"state\": \"" + state + "\"}"));
    }

    /** The book's page as the book lists open it (with its id), for the account logged in. */
    static DrawLibraryDetail detail(String phone, String book) {
        // Logs in without opening any screen, because the detail is built directly with its
        // intent.
        AppTest.login(phone, "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawLibraryDetail.class)
                .putExtra("booktitleid", book);
        DrawLibraryDetail detail = Robolectric.buildActivity(DrawLibraryDetail.class, intent).setup().get();
        // book_number stays empty until the book has loaded.
        AppTest.until("the book", () -> text(detail, R.id.book_number).length() > 0);
        return detail;
    }

    /** Taps 借阅; with several children, the popup that asks for one. */
    private static PopupWindow borrow(DrawLibraryDetail detail) {
        detail.findViewById(R.id.btnOk).performClick();
        // The field is read by name through reflection. Tests then check isShowing on it.
        return ReflectionHelpers.getField(detail, "pop");
    }

    private static void choose(PopupWindow children, int position) {
        // Selects the child row, then confirms with ok. noChildChosenSaysSo shows that ok alone
        // lends nothing.
        Views.clickRow((ListView) children.getContentView().findViewById(R.id.listview), position);
        children.getContentView().findViewById(R.id.ok).performClick();
    }

    @Test
    public void showsTheBookAndHowManyAreLeft() {
        // One copy of 8301 on loan to another child leaves 2, and the page's list shows that one
        // loan.
        borrowed("91", "8301", "5002", "借阅中");
        DrawLibralyTypeActivity books = DrawLibralyTypeActivityTest.books("13800000001");
        // The page is opened from position 1 of the category list, the path the app itself takes.
        LibraryAndVideoScreens.row((ListView) books.findViewById(R.id.list_consultview), 1).findViewById(R.id.ll).performClick();
        DrawLibraryDetail detail = AppTest.next(books, DrawLibraryDetail.class);
        AppTest.until("the book", () -> text(detail, R.id.book_number).length() > 0);
        assertEquals("绘本详情", text(detail, R.id.tvTitle));
        assertEquals("好饿的毛毛虫", text(detail, R.id.inform_title));
        assertEquals("明天出版社", text(detail, R.id.inform_updateTime));
        assertEquals("剩余书本数量：2本", text(detail, R.id.book_number));
        assertEquals("一只毛毛虫变成蝴蝶的故事。", text(detail, R.id.inform_content));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.text_note).getVisibility());
        assertEquals(1, ((ListView) detail.findViewById(R.id.UnSlideListView)).getAdapter().getCount());
    }

    @Test
    public void aMemberBorrowsTheBookForTheChosenChild() {
        // Child 5001 gets a membership with a balance of 30, so the loan goes through.
        member("81", "5001", "30");
        DrawLibraryDetail detail = detail("13800000001", "8301");
        PopupWindow children = borrow(detail);
        assertTrue(children.isShowing());
        // The chooser's row 0 is the first child of the account.
        assertEquals("小明", text(LibraryAndVideoScreens.row((ListView) children.getContentView().findViewById(R.id.listview), 0), R.id.car_name_));
        choose(children, 0);
        LibraryAndVideoScreens.toast("申请绘本成功");
        assertFalse(children.isShowing());
        // The loan carries the chosen child, the state 借阅中 and the logged-in account's id.
        JSONObject loan = Backend.store().find("book_borrow", "titleid", "8301");
        assertEquals("5001", loan.getString("childid"));
        assertEquals("借阅中", loan.getString("state"));
        assertEquals("1001", loan.getString("acc_id"));
    }

    @Test
    public void aChildWhoIsNotAMemberIsOfferedTheMembership() {
        DrawLibraryDetail detail = detail("13800000001", "8301");
        // No membership row exists, so choosing the child leads to the membership screen and
        // nothing is lent.
        choose(borrow(detail), 0);
        DrawLibraryMember membership = AppTest.next(detail, DrawLibraryMember.class);
        assertEquals("5001", membership.getIntent().getStringExtra("childid"));
        assertTrue(Backend.store().rows("book_borrow").isEmpty());
    }

    @Test
    public void theOnlyChildIsTakenWithoutAsking() {
        // This account has one child, so the tap skips the chooser and goes straight to membership
        // for 5002.
        DrawLibraryDetail detail = detail("13800000002", "8302");
        detail.findViewById(R.id.btnOk).performClick();
        DrawLibraryMember membership = AppTest.next(detail, DrawLibraryMember.class);
        assertEquals("5002", membership.getIntent().getStringExtra("childid"));
    }

    @Test
    public void noChildChosenSaysSo() {
        DrawLibraryDetail detail = detail("13800000001", "8301");
        PopupWindow children = borrow(detail);
        // Confirming with no row selected shows a toast and keeps the popup open.
        children.getContentView().findViewById(R.id.ok).performClick();
        assertEquals("请您选择孩子", ShadowToast.getTextOfLatestToast());
        assertTrue(children.isShowing());
    }

    @Test
    public void aBookWithNoneLeftIsNotLent() {
        member("81", "5001", "30");
        // The only copy of 8303 is on loan, so 0 are left and the button refuses before any
        // chooser shows.
        borrowed("91", "8303", "5002", "借阅中");
        DrawLibraryDetail detail = detail("13800000001", "8303");
        assertEquals("剩余书本数量：0本", text(detail, R.id.book_number));
        detail.findViewById(R.id.btnOk).performClick();
        assertEquals("书本不足", ShadowToast.getTextOfLatestToast());
        assertFalse(ReflectionHelpers.<PopupWindow>getField(detail, "pop").isShowing());
    }

    @Test
    public void onlyThreeBooksAtATime() {
        member("81", "5001", "30");
        // Three loans of 5001 are open, two of them for the same title, so a fourth is refused
        // despite the balance.
        borrowed("91", "8302", "5001", "借阅中");
        borrowed("92", "8303", "5001", "借阅中");
        borrowed("93", "8302", "5001", "借阅中");
        DrawLibraryDetail detail = detail("13800000001", "8301");
        choose(borrow(detail), 0);
        LibraryAndVideoScreens.toast("只能申请三本");
        // Still the three seeded rows: the refused loan added none.
        assertEquals(3, Backend.store().rows("book_borrow").size());
    }

    @Test
    public void aMembershipUsedUpLendsNoMore() {
        // A zero balance refuses the loan and stores nothing.
        member("81", "5001", "0");
        DrawLibraryDetail detail = detail("13800000001", "8301");
        choose(borrow(detail), 0);
        LibraryAndVideoScreens.toast("余额不足申请失败");
        assertTrue(Backend.store().rows("book_borrow").isEmpty());
    }
}
