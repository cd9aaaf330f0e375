/*
 * Robolectric tests of the child's picture-book loans screen, opened from a category's books with
 * the btnOk button. Each test seeds the store first, using DrawLibraryDetailTest's member and
 * borrowed helpers: a membership for child 5001 and loans of books. mine() then waits until the
 * screen has its answer, either the not-a-member toast or its IsMember field set. The tests read
 * rows through LibraryAndVideoScreens. They check the list, the popup the screen keeps in its
 * "pop" field, the "book_borrow" rows and the screens started.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.DrawLibraryDetailTest.borrowed;
import static com.valritia.productions.gardenworld.maa.ui.DrawLibraryDetailTest.member;
import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** My picture books ("我的" on a category's books): the child's loans, deleting one, asking for a refund. */
@RunWith(RobolectricTestRunner.class)
public class MyDrawlibraryActivityTest {

    @Before
    public void setUp() {
        // Runs before each test so the data seeded below starts from the same store.
        AppTest.backend();
    }

    /** Opens my books from a category's books, as its user does, and waits for the child's record. */
    static MyDrawlibraryActivity mine() {
        DrawLibralyTypeActivity books = DrawLibralyTypeActivityTest.books("13800000001");
        books.findViewById(R.id.btnOk).performClick();
        MyDrawlibraryActivity mine = AppTest.next(books, MyDrawlibraryActivity.class);
        // The screen reports either outcome, so the wait ends on the non-member toast or on
        // IsMember turning true; one condition covers both kinds of test.
        AppTest.until("the child's record", () -> "您的孩子没有开通会员".equals(ShadowToast.getTextOfLatestToast())
                || ReflectionHelpers.<Boolean>getField(mine, "IsMember"));
        return mine;
    }

    private static ListView list(MyDrawlibraryActivity mine) {
        return (ListView) mine.findViewById(R.id.list_consultview);
    }

    /** Long-presses a loan and answers the question that follows. */
    private static PopupWindow delete(MyDrawlibraryActivity mine, int position) {
        // A long press on a loan opens the screen's question popup, read from its private "pop"
        // field; the test fails if it is not showing.
        LibraryAndVideoScreens.longClick(list(mine), position);
        PopupWindow ask = ReflectionHelpers.getField(mine, "pop");
        assertTrue(ask.isShowing());
        // Answers yes; the caller checks what the screen did with the loan.
        ask.getContentView().findViewById(R.id.ok).performClick();
        return ask;
    }

    @Test
    public void showsTheLoansOfTheChild() {
        member("81", "5001", "30");
        // Two loans for child 5001: borrow 91 of book 8301 still on loan, and borrow 92 of book
        // 8302 given back.
        borrowed("91", "8301", "5001", "借阅中");
        borrowed("92", "8302", "5001", "已归还");
        MyDrawlibraryActivity mine = mine();
        assertEquals("小明", text(mine, R.id.cate_name));
        assertEquals("阳光幼儿园", text(mine, R.id.cate_desc));
        assertEquals(2, rows(list(mine)));
        // Row 0 is borrow 92 of book 8302 and row 1 is borrow 91 of book 8301, so the book given
        // back is listed first.
        assertEquals("书8302", text(list(mine), 0, R.id.tvDate_name));
        assertEquals("2016-06-02 10:00:00", text(list(mine), 0, R.id.topic_name));
        assertEquals("已归还", text(list(mine), 0, R.id.topic_number));
        assertEquals("借阅中", text(list(mine), 1, R.id.topic_number));
    }

    @Test
    public void aLoanOpensItsBook() {
        member("81", "5001", "30");
        borrowed("91", "8301", "5001", "借阅中");
        MyDrawlibraryActivity mine = mine();
        LibraryAndVideoScreens.click(list(mine), 0);
        DrawLibraryDetail detail = AppTest.next(mine, DrawLibraryDetail.class);
        // Tapping the loan opens the book's detail with its book id, 8301, in the booktitleid
        // extra.
        assertEquals("8301", detail.getIntent().getStringExtra("booktitleid"));
    }

    @Test
    public void aBookGivenBackIsDeleted() {
        member("81", "5001", "30");
        borrowed("91", "8301", "5001", "借阅中");
        borrowed("92", "8302", "5001", "已归还");
        MyDrawlibraryActivity mine = mine();
        // Deletes row 0, the returned book 8302.
        PopupWindow ask = delete(mine, 0);
        LibraryAndVideoScreens.toast("删除成功");
        assertFalse(ask.isShowing());
        assertEquals(1, rows(list(mine)));
        assertEquals("书8301", text(list(mine), 0, R.id.tvDate_name));
        // Only the given-back loan 92 goes from the store; loan 91 stays as the single row.
        assertNull(Backend.store().find("book_borrow", "borrowid", "92"));
    }

    @Test
    public void aBookOnLoanIsNotDeleted() {
        member("81", "5001", "30");
        borrowed("91", "8301", "5001", "借阅中");
        MyDrawlibraryActivity mine = mine();
        PopupWindow ask = delete(mine, 0);
        // A loan still out is refused with a toast, yet the question popup still closes and the
        // loan row stays in the store.
        assertEquals("借阅中不能删除", ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isShowing());
        assertNotNull(Backend.store().find("book_borrow", "borrowid", "91"));
    }

    @Test
    public void aMemberAsksForARefund() {
        member("81", "5001", "30");
        MyDrawlibraryActivity mine = mine();
        mine.findViewById(R.id.request).performClick();
        ReimburseActivity refund = AppTest.next(mine, ReimburseActivity.class);
        // The refund screen receives the member id 81 seeded above in its MemberId extra.
        assertEquals("81", refund.getIntent().getStringExtra("MemberId"));
    }

    @Test
    public void aChildWhoIsNotAMemberHasNoLoansNorRefund() {
        MyDrawlibraryActivity mine = mine();
        assertEquals("您的孩子没有开通会员", ShadowToast.getTextOfLatestToast());
        // Without a membership, the child has no loans and no refund. The request button only
        // shows a toast and starts no screen.
        assertEquals(0, rows(list(mine)));
        mine.findViewById(R.id.request).performClick();
        assertEquals("您的孩子没有开通会员不能申请退款", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mine).getNextStartedActivity());
    }
}
