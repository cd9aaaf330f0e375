/*
 * Opens the picture-book library from the school tab and checks its category grid, the category a
 * tap opens, and the search icon. The static library helper is the entry point for the other
 * library tests. It logs in the given account, opens function position 9 and waits for the grid to
 * fill.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.entity.DrawLibraryInfo;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picture-book library (function 1011 of the school tab): the categories of the child's nursery. */
@RunWith(RobolectricTestRunner.class)
public class DrawLibraryActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Logs in and opens the library from the school tab (the tenth function of nursery 2001). */
    static DrawLibraryActivity library(String phone) {
        MainActivity main = AppTest.login(phone, "123456");
        // 9 is a zero-based position, so this is the tenth function.
        LibraryAndVideoScreens.openFunction(main, 9);
        DrawLibraryActivity library = AppTest.next(main, DrawLibraryActivity.class);
        GridView grid = (GridView) library.findViewById(R.id.gridview);
        AppTest.until("the categories", () -> rows(grid) > 0);
        return library;
    }

    @Test
    public void showsTheCategoriesOfTheNursery() {
        DrawLibraryActivity library = library("13800000001");
        GridView grid = (GridView) library.findViewById(R.id.gridview);
        assertEquals("绘本馆", text(library, R.id.tvTitle));
        assertEquals(2, rows(grid));
        // Cells are inflated through the adapter so their names can be read without tapping.
        assertEquals("图画书", text(grid.getAdapter().getView(0, null, grid), R.id.name));
        assertEquals("科普", text(grid.getAdapter().getView(1, null, grid), R.id.name));
    }

    @Test
    public void aCategoryOpensItsBooks() {
        DrawLibraryActivity library = library("13800000001");
        Views.clickRow((GridView) library.findViewById(R.id.gridview), 1);
        DrawLibralyTypeActivity books = AppTest.next(library, DrawLibralyTypeActivity.class);
        // The category travels as a serialized DrawLibraryInfo extra, and position 1 is category
        // 8202.
        DrawLibraryInfo cate = (DrawLibraryInfo) books.getIntent().getSerializableExtra("DrawLibraryInfo");
        assertEquals("8202", cate.getId());
        assertEquals("科普", text(books, R.id.cate_name));
    }

    @Test
    public void theSearchIconOpensTheSearch() {
        DrawLibraryActivity library = library("13800000001");
        library.findViewById(R.id.mail_new).performClick();
        AppTest.next(library, DrawLibralySearch.class);
    }
}
