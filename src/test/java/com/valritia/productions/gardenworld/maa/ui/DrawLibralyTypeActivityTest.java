/*
 * Opens the first category of the picture-book library and checks its book list. It covers the
 * fields of each row, paging, pull-to-refresh, and the taps that open a book or the account's own
 * loans. The books helper, also used by DrawLibraryDetailTest, returns the screen once the list
 * has rows. moreBooks writes extra books straight into the backend store. Tests call it either
 * before the screen loads or after it, to show what a refresh brings.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The books of one picture-book category, opened from the library's categories. */
@RunWith(RobolectricTestRunner.class)
public class DrawLibralyTypeActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The books of the first category (图画书) of the library of the account's child. */
    static DrawLibralyTypeActivity books(String phone) {
        DrawLibraryActivity library = DrawLibraryActivityTest.library(phone);
        // Position 0 is the nursery's first category.
        Views.clickRow((GridView) library.findViewById(R.id.gridview), 0);
        DrawLibralyTypeActivity books = AppTest.next(library, DrawLibralyTypeActivity.class);
        ListView list = (ListView) books.findViewById(R.id.list_consultview);
        AppTest.until("the books", () -> rows(list) > 0);
        return books;
    }

    @Test
    public void showsTheBooksOfTheCategory() {
        DrawLibralyTypeActivity books = books("13800000001");
        ListView list = (ListView) books.findViewById(R.id.list_consultview);
        assertEquals("绘本列表", text(books, R.id.tvTitle));
        assertEquals("图画书", text(books, R.id.cate_name));
        // Two books, read from position 1 on.
        assertEquals(2, rows(list));
        // the first row of the list is the pull-to-refresh header
        assertEquals("好饿的毛毛虫", text(list, 1, R.id.tvDate_name));
        assertEquals("明天出版社", text(list, 1, R.id.topic_name));
        assertEquals("3岁-6岁", text(list, 1, R.id.tvDate_duan));
        assertEquals("阅读：40次", text(list, 1, R.id.topic_number));
        assertEquals("猜猜我有多爱你", text(list, 2, R.id.tvDate_name));
    }

    /** Books of category 8201 the school adds to its library. */
    private static void moreBooks(int from, int count) {
        // Ids and names derive from i: from = 10 and count = 9 add books 8410 to 8418, named 新书10
        // to 新书18. All carry cateid 8201, so each one belongs to the category opened by books.
        for (int i = from; i < from + count; i++) {
            Backend.store().insert("book", JSONObject.parseObject("{\"id\": \"84" + i + "\", \"ouid\": \"2001\", \"cateid\": \"8201\", "
                    + "\"labelid\": \"8251\", \"name\": \"新书" + i + "\", \"img\": \"seed/book.png\", \"number\": \"1\", "
                    + "\"publishers\": \"明天出版社\", \"readnum\": 0, \"bgage\": 3, \"endage\": \"6\"}"));
        }
    }

    @Test
    public void moreBooksComeOnTheNextPage() {
        // The 2 seeded books plus 9 new ones make 11, yet the first load shows 10, so the list
        // pages at 10.
        moreBooks(10, 9);
        DrawLibralyTypeActivity books = books("13800000001");
        ListView list = (ListView) books.findViewById(R.id.list_consultview);
        assertEquals(10, rows(list));
        LibraryAndVideoScreens.loadMore(list);
        // Loading more brings the eleventh book, 新书18, the last one inserted.
        AppTest.until("the next page", () -> rows(list) == 11);
        assertEquals("新书18", text(list, 11, R.id.tvDate_name));
    }

    @Test
    public void aRefreshShowsTheBooksAddedSince() {
        DrawLibralyTypeActivity books = books("13800000001");
        ListView list = (ListView) books.findViewById(R.id.list_consultview);
        // This book is added after the first load, so the list stays at 2 until refreshed.
        moreBooks(10, 1);
        LibraryAndVideoScreens.pullToRefresh(list);
        AppTest.until("the new book", () -> rows(list) == 3);
        // The new book comes after the two seeded ones, at position 3.
        assertEquals("新书10", text(list, 3, R.id.tvDate_name));
    }

    @Test
    public void aBookOpensItsDetail() {
        DrawLibralyTypeActivity books = books("13800000001");
        ListView list = (ListView) books.findViewById(R.id.list_consultview);
        // Position 2 is the second book, id 8302.
        LibraryAndVideoScreens.row(list, 2).findViewById(R.id.ll).performClick();
        DrawLibraryDetail detail = AppTest.next(books, DrawLibraryDetail.class);
        assertEquals("8302", detail.getIntent().getStringExtra("booktitleid"));
    }

    @Test
    public void mineOpensMyBorrowedBooks() {
        DrawLibralyTypeActivity books = books("13800000001");
        // The title bar's right button reads 我的 and opens the account's borrowed books.
        assertEquals("我的", text(books, R.id.btnOk));
        books.findViewById(R.id.btnOk).performClick();
        AppTest.next(books, MyDrawlibraryActivity.class);
    }
}
