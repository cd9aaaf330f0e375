/*
 * Drives the picture-book search screen opened from the library's search icon and checks the
 * intent it sends to the results screen. The static helpers search and label are shared with
 * DrawLibralySearchDetailTest. search waits for the nursery's labels, and label gets the toggle at
 * a grid position. Tests check the bookname and label extras for a title, for labels and for both.
 * They also check the ids gathered in the class's static labelIds list, and the toast shown when
 * nothing is given.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The picture-book search, opened by the library's search icon: a title, labels, or both. */
@RunWith(RobolectricTestRunner.class)
public class DrawLibralySearchTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The search screen with the labels of the nursery shown. */
    static DrawLibralySearch search() {
        // The library helper logs in with the given account and waits for its categories. mail_new
        // is its search icon.
        DrawLibraryActivity library = DrawLibraryActivityTest.library("13800000001");
        library.findViewById(R.id.mail_new).performClick();
        DrawLibralySearch search = AppTest.next(library, DrawLibralySearch.class);
        GridView labels = (GridView) search.findViewById(R.id.gridview);
        // The labels fill in later, and label() needs a filled adapter to build a row from.
        AppTest.until("the labels", () -> rows(labels) > 0);
        return search;
    }

    /** The label button at a position, as the grid shows it. */
    static ToggleButton label(DrawLibralySearch search, int position) {
        GridView labels = (GridView) search.findViewById(R.id.gridview);
        // getView with a null convertView inflates the row for that position. Checking its toggle
        // still changes the search's selection, as the labelIds assertions show.
        return (ToggleButton) labels.getAdapter().getView(position, null, labels).findViewById(R.id.btn_label);
    }

    @Test
    public void listsTheLabelsOfTheNursery() {
        DrawLibralySearch search = search();
        assertEquals(2, rows((GridView) search.findViewById(R.id.gridview)));
        assertEquals("3-4岁", label(search, 0).getText().toString());
        assertEquals("5-6岁", label(search, 1).getText().toString());
    }

    @Test
    public void aTitleSearchesByTitle() {
        DrawLibralySearch search = search();
        ((EditText) search.findViewById(R.id.atvSearch)).setText("毛毛虫");
        search.findViewById(R.id.imgbSearch).performClick();
        DrawLibralySearchDetail results = AppTest.next(search, DrawLibralySearchDetail.class);
        // A title alone is sent as bookname, with label extra 1.
        assertEquals("毛毛虫", results.getIntent().getStringExtra("bookname"));
        assertEquals(1, results.getIntent().getIntExtra("label", 0));
        assertTrue(search.isFinishing());
    }

    @Test
    public void labelsSearchByLabels() {
        DrawLibralySearch search = search();
        label(search, 1).setChecked(true);
        search.findViewById(R.id.imgbSearch).performClick();
        DrawLibralySearchDetail results = AppTest.next(search, DrawLibralySearchDetail.class);
        // With no title, bookname carries the word label instead, and labelIds holds the id of
        // position 1.
        assertEquals("label", results.getIntent().getStringExtra("bookname"));
        // labelIds is static, so it is read off the class rather than the screen.
        assertEquals("[8252]", DrawLibralySearch.labelIds.toString());
    }

    @Test
    public void aLabelTakenBackIsNotSearched() {
        DrawLibralySearch search = search();
        ToggleButton older = label(search, 0);
        older.setChecked(true);
        label(search, 1).setChecked(true);
        // Unchecking position 0 removes its id again, so only position 1's id remains.
        older.setChecked(false);
        ((EditText) search.findViewById(R.id.atvSearch)).setText("校车");
        search.findViewById(R.id.imgbSearch).performClick();
        DrawLibralySearchDetail results = AppTest.next(search, DrawLibralySearchDetail.class);
        // A title with checked labels sends label extra 2.
        assertEquals(2, results.getIntent().getIntExtra("label", 0));
        assertEquals("[8252]", DrawLibralySearch.labelIds.toString());
    }

    @Test
    public void nothingToSearchForSaysSo() {
        DrawLibralySearch search = search();
        // With neither a title nor a label, a toast appears, no intent is sent and the screen
        // stays open.
        search.findViewById(R.id.imgbSearch).performClick();
        assertEquals("请输入搜索内容或者选择标签", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        assertFalse(search.isFinishing());
    }
}
