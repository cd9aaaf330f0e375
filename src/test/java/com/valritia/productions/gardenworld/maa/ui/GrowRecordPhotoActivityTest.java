/*
 * Drives the photo album screen against the test backend. It opens the screen with the term and
 * scheme extras and reads the list's rows as "date xN" strings. From those rows it checks paging,
 * the no-data toast at the end and the hand-off to the image viewer. The static helpers open,
 * daysAgo and rows are also called by the add-photo test, so their output format is relied on
 * there too. Each test logs in before opening the screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 成长相册: the child's photos, a date a page, newest first; a photo opens the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordPhotoActivityTest {

    /**
     * The viewer's photo URLs are expected to be this prefix followed by each seeded image path.
     */
    private static final String IMG = "http://imgres.service.example:8097/GW_RES/static/";

    @Before
    public void setUp() {
        // Starts the test backend before each test; loads are asynchronous, so the tests wait with
        // AppTest.until instead of reading the views at once.
        AppTest.backend();
    }

    /** Opened as the record's menu opens it. */
    static GrowRecordPhotoActivity open() {
        // The extras mimic how the record's menu starts the screen; the activity is fully set up
        // before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrowRecordPhotoActivity.class)
                .putExtra("termId", "20002").putExtra("schemeId", "9501");
        return Robolectric.buildActivity(GrowRecordPhotoActivity.class, intent).setup().get();
    }

    /**
     * Gives the local date the given number of days back, as yyyy-MM-dd, which is the form the
     * rows show; daysAgo(0) is today. The long multiplier makes days times a day's milliseconds
     * long arithmetic, so the product cannot overflow int.
     */
    static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** The date rows the list shows: each its date and its photos' count. */
    static List<String> rows(GrowRecordPhotoActivity photos) {
        ListView list = (ListView) photos.findViewById(R.id.listviewPhoto);
        List<String> rows = new ArrayList<String>();
        // Only laid-out children are visited, so the result reflects the visible rows, not the
        // adapter's full count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView date = (TextView) row.findViewById(R.id.txtPhotoDate);
            // Header and footer views have no date text and are skipped; a date row with two
            // photos becomes "<date> x2".
            if (date != null) {
                rows.add(date.getText() + " x" + ((GridView) row.findViewById(R.id.gridviewPhoto)).getCount());
            }
        }
        return rows;
    }

    @Test
    public void showsADateAPageNewestFirst() {
        AppTest.login("13800000001", "123456");
        GrowRecordPhotoActivity photos = open();
        // Waits for the asynchronous first page, which holds just one date.
        AppTest.until("the first page", () -> rows(photos).size() == 1);
        assertEquals(Arrays.asList(daysAgo(1) + " x2"), rows(photos));

        // Clicking the list footer asks for the next page; the new date is appended below the
        // first, keeping newest first.
        photos.findViewById(R.id.xlistview_footer_content).performClick();
        AppTest.until("the next page", () -> rows(photos).size() == 2);
        assertEquals(Arrays.asList(daysAgo(1) + " x2", daysAgo(6) + " x1"), rows(photos));

        photos.findViewById(R.id.xlistview_footer_content).performClick();
        // A third request gets the backend's empty answer, shown as the no-data toast, and the row
        // count must stay at two.
        AppTest.until("the end", () -> "无返回数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(photos).size());
    }

    @Test
    public void photoOpensTheViewerWithItsDatesPhotos() {
        AppTest.login("13800000001", "123456");
        GrowRecordPhotoActivity photos = open();
        AppTest.until("the first page", () -> rows(photos).size() == 1);
        ListView list = (ListView) photos.findViewById(R.id.listviewPhoto);
        // Skips the list's header views so that the first date row's photo grid is taken.
        GridView grid = (GridView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.gridviewPhoto);
        AppTest.until("the photos", () -> grid.getChildCount() == 2);
        // Tapping the second photo should start the viewer at index 1 with every photo of that
        // date, in order.
        grid.getChildAt(1).findViewById(R.id.imagePhoto).performClick();

        Intent viewer = shadowOf(photos).getNextStartedActivity();
        assertEquals(ShowImageViewOne.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index", -1));
        assertEquals(Arrays.asList(IMG + "seed/child.png", IMG + "seed/pic.png"), viewer.getStringArrayListExtra("lsUrl"));
    }

    @Test
    public void childWithoutPhotosIsToldSo() {
        // This account's child has no photos, so the screen shows the no-data toast and no rows.
        AppTest.login("13800000002", "123456");
        GrowRecordPhotoActivity photos = open();
        AppTest.until("the answer", () -> "无返回数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(photos).size());
    }
}
