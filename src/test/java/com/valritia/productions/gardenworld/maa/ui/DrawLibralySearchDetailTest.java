/*
 * Reaches the picture-book search results the way a user does: a title typed and labels checked on
 * the search screen, then the search icon. The row counts show that a title matches by part, that
 * checked labels match any one of them, and that a title and a label together narrow the results.
 * The tests also check that a row opens its book and that the results screen searches again from
 * its own box. It refuses an empty box and goes back to a new search.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The results of a picture-book search, with a search box of its own. */
@RunWith(RobolectricTestRunner.class)
public class DrawLibralySearchDetailTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Searches on the search screen, as its user does, and waits for the results. */
    private static DrawLibralySearchDetail results(String title, int... labels) {
        // Each call logs in and walks from the library, through DrawLibralySearchTest.search and
        // its seeded account.
        DrawLibralySearch search = DrawLibralySearchTest.search();
        ((EditText) search.findViewById(R.id.atvSearch)).setText(title);
        // Labels are grid positions. With none given, only the title is searched.
        for (int label : labels) {
            DrawLibralySearchTest.label(search, label).setChecked(true);
        }
        search.findViewById(R.id.imgbSearch).performClick();
        DrawLibralySearchDetail results = AppTest.next(search, DrawLibralySearchDetail.class);
        // Because it waits for a first row, a search with no match would time out here.
        AppTest.until("the results", () -> rows((ListView) results.findViewById(R.id.listview)) > 0);
        return results;
    }

    private static ListView list(DrawLibralySearchDetail results) {
        return (ListView) results.findViewById(R.id.listview);
    }

    @Test
    public void findsTheBooksWithThePartOfTheTitle() {
        DrawLibralySearchDetail results = results("毛毛虫");
        assertEquals(1, rows(list(results)));
        assertEquals("好饿的毛毛虫", text(list(results), 1, R.id.tvDate_name));
    }

    @Test
    public void findsTheBooksOfTheChosenLabels() {
        // An empty title with position 1 checked returns the two books that carry that label.
        DrawLibralySearchDetail results = results("", 1);
        assertEquals(2, rows(list(results)));
        assertEquals("猜猜我有多爱你", text(list(results), 1, R.id.tvDate_name));
        assertEquals("神奇校车", text(list(results), 2, R.id.tvDate_name));
    }

    @Test
    public void findsTheBooksOfAnyChosenLabel() {
        // Positions 0 and 1 together return three books. That is the union, not only the books
        // having both labels.
        DrawLibralySearchDetail results = results("", 0, 1);
        assertEquals(3, rows(list(results)));
    }

    @Test
    public void findsByTitleAndLabelTogether() {
        // A title and a label together keep only the book matching both.
        DrawLibralySearchDetail results = results("校车", 1);
        assertEquals(1, rows(list(results)));
        assertEquals("神奇校车", text(list(results), 1, R.id.tvDate_name));
    }

    @Test
    public void aBookOpensItsDetail() {
        DrawLibralySearchDetail results = results("校车");
        // The single result sits at position 1, and its ll view takes the tap.
        LibraryAndVideoScreens.row(list(results), 1).findViewById(R.id.ll).performClick();
        DrawLibraryDetail detail = AppTest.next(results, DrawLibraryDetail.class);
        // The detail learns which book to show from the booktitleid extra, a string.
        assertEquals("8303", detail.getIntent().getStringExtra("booktitleid"));
    }

    @Test
    public void searchesAgainInItsOwnBox() {
        DrawLibralySearchDetail results = results("毛毛虫");
        ((EditText) results.findViewById(R.id.atvSearch)).setText("爱你");
        results.findViewById(R.id.imgbSearch).performClick();
        // The list changes in place, so the test waits for the new first title before counting
        // rows.
        AppTest.until("the new results", () -> "猜猜我有多爱你".equals(text(list(results), 1, R.id.tvDate_name)));
        assertEquals(1, rows(list(results)));
    }

    @Test
    public void anEmptyBoxIsNotSearched() {
        DrawLibralySearchDetail results = results("毛毛虫");
        // The results screen's own box starts empty, even though a title was searched to get here,
        // so this tap is refused.
        results.findViewById(R.id.imgbSearch).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // The old results stay when the search is refused.
        assertEquals("好饿的毛毛虫", text(list(results), 1, R.id.tvDate_name));
    }

    @Test
    public void backGoesToANewSearch() {
        DrawLibralySearchDetail results = results("毛毛虫");
        // Back opens a fresh search screen and finishes the results.
        results.onBackPressed();
        AppTest.next(results, DrawLibralySearch.class);
        assertTrue(results.isFinishing());
    }
}
