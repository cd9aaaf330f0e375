/*
 * Opens the activity-moments screen of a growth record and reads its list as strings, one per
 * page, so the whole screen can be compared with a single list. A photo tap opens the editor with
 * the photo's ids, note and image path as extras. After an edit, the editor's result goes back to
 * the moments screen, which then shows the new note. For a child with no moments, a toast shows
 * and the screen closes.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 活动瞬间: the record's activity photos with their notes, a row per page of the record; a photo
 * opens its editor.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordMemoryActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Opened as the record's menu opens it. */
    static GrowRecordMemoryActivity open() {
        // Package-visible so other tests can open the screen with the same term and scheme ids.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrowRecordMemoryActivity.class)
                .putExtra("termId", "20002").putExtra("schemeId", "9501");
        return Robolectric.buildActivity(GrowRecordMemoryActivity.class, intent).setup().get();
    }

    /** The rows the list shows: each its page name and the notes of its photos. */
    static List<String> rows(GrowRecordMemoryActivity memory) {
        ListView list = (ListView) memory.findViewById(R.id.listviewMemory);
        List<String> rows = new ArrayList<String>();
        // Only laid-out rows are read, so the result covers what is on screen, not the adapter's
        // full count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row starts with its page name and adds each photo's note after " | "; a page
            // with two photos gives, for example, 春游 | 在公园里放风筝 | 和小伙伴合影.
            StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.txtItemName)).getText());
            GridView grid = (GridView) row.findViewById(R.id.gridviewItemPhoto);
            for (int j = 0; j < grid.getChildCount(); j++) {
                text.append(" | ").append(((TextView) grid.getChildAt(j).findViewById(R.id.txtItemNote)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /**
     * Returns the photo grid inside the given laid-out row; an index past the laid-out rows gives
     * null from getChildAt and then a NullPointerException.
     */
    private static GridView photos(GrowRecordMemoryActivity memory, int row) {
        return (GridView) ((ListView) memory.findViewById(R.id.listviewMemory)).getChildAt(row).findViewById(R.id.gridviewItemPhoto);
    }

    @Test
    public void showsThePhotosPageByPage() {
        AppTest.login("13800000001", "123456");
        GrowRecordMemoryActivity memory = open();
        AppTest.until("the moments", () -> rows(memory).size() == 2);
        assertEquals(Arrays.asList("春游 | 在公园里放风筝 | 和小伙伴合影", "运动会 | 拔河比赛"), rows(memory));
        // getCount confirms the adapter holds the same two pages as the laid-out rows.
        assertEquals(2, ((ListView) memory.findViewById(R.id.listviewMemory)).getCount());
    }

    @Test
    public void photoOpensItsEditorAndTheEditShows() {
        AppTest.login("13800000001", "123456");
        GrowRecordMemoryActivity memory = open();
        AppTest.until("the moments", () -> rows(memory).size() == 2);
        GridView grid = photos(memory, 0);
        // Clicking cell 1 of row 0 picks the second photo of page 春游.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        GrowRecordMemoryEditActivity edit = AppTest.next(memory, GrowRecordMemoryEditActivity.class);
        Intent intent = edit.getIntent();
        // The editor gets the photo's main, page and control ids, its note's control id and its
        // image path, and shows the current note.
        assertEquals("9551", intent.getStringExtra("mainid"));
        assertEquals("1", intent.getStringExtra("pageid"));
        assertEquals("m2", intent.getStringExtra("ctrlid"));
        assertEquals("t2", intent.getStringExtra("textctrlid"));
        assertEquals("seed/child.png", intent.getStringExtra("imgUrl"));
        assertEquals("和小伙伴合影", ((EditText) edit.findViewById(R.id.tvcontent)).getText().toString());

        ((EditText) edit.findViewById(R.id.tvcontent)).setText("和小伙伴在草地上合影");
        edit.findViewById(R.id.btnOk).performClick();
        // The editor finishes after saving; GrowRecordPhotoAddActivityTest.returnTo passes its
        // result back to the moments screen before the list is checked for the change.
        AppTest.until("the edit", edit::isFinishing);
        GrowRecordPhotoAddActivityTest.returnTo(memory, edit);
        AppTest.until("the moments again", () -> rows(memory).contains("春游 | 在公园里放风筝 | 和小伙伴在草地上合影"));
        // Only the edited note changes; the other photo and page stay as they were, and the page
        // count is still 2.
        assertEquals(Arrays.asList("春游 | 在公园里放风筝 | 和小伙伴在草地上合影", "运动会 | 拔河比赛"), rows(memory));
        assertEquals(2, ((ListView) memory.findViewById(R.id.listviewMemory)).getCount());
    }

    @Test
    public void childWithoutMomentsIsToldSoAndItCloses() {
        // For this login no moments come back, so a toast shows and the screen finishes.
        AppTest.login("13800000002", "123456");
        GrowRecordMemoryActivity memory = open();
        AppTest.until("the answer", () -> "无返回数据".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(memory.isFinishing());
    }
}
