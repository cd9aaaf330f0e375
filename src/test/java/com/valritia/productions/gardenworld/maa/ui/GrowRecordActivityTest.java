/*
 * Covers the growth-record flow from the school tab to the term list, then the menu grid of one
 * record and the screen each cell starts. openFromSchoolTab waits until the tab's function icon
 * exists and has a click listener before tapping it. The record's term id, scheme id and page
 * address travel as intent extras from the list to the menu, and from the menu to its cells. The
 * grid test builds the menu directly with those same extras and checks each cell in turn.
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
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 成长档案: the child's records per term, opened from the school tab, and the menu of one record.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordActivityTest {

    /** The record's own page (scheme_url), on the file server. */
    private static final String URL = "http://imgres.service.example:8097/GW_RES/static/seed/scheme_9501.html";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Taps the school tab's 成长档案 icon (function 1014, the 13th of nursery 2001). */
    private static GrowRecordActivity openFromSchoolTab(MainActivity main) {
        // The tab is found by its fragment tag; its view is read once and searched on each poll.
        View school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02").getView();
        AppTest.until("the school tab's functions", () -> {
            // The wait ends only when the icon is present and has a listener attached.
            View icon = school.findViewById(R.id.iv13);
            return icon != null && icon.hasOnClickListeners();
        });
        school.findViewById(R.id.iv13).performClick();
        return AppTest.next(main, GrowRecordActivity.class);
    }

    @Test
    public void listsTheChildsRecordsAndOpensOne() {
        // AppTest.login returns the main screen, which is passed straight on.
        GrowRecordActivity records = openFromSchoolTab(AppTest.login("13800000001", "123456"));
        ListView list = (ListView) records.findViewById(R.id.listviewGrowRecord);
        AppTest.until("the records", () -> list.getChildCount() > 0);
        // getCount counts the adapter's records, unlike getChildCount above, which counts laid-out
        // rows; exactly one term is expected.
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("2016年春季学期", ((TextView) row.findViewById(R.id.txtSemesterName)).getText().toString());
        assertEquals("大一班成长档案", ((TextView) row.findViewById(R.id.txtSchemeName)).getText().toString());

        // Clicking row 0 opens the record's menu; its intent must carry the term id, the scheme id
        // and the record page address.
        list.performItemClick(row, 0, 0);
        GrowRecordGridActivity menu = AppTest.next(records, GrowRecordGridActivity.class);
        Intent intent = menu.getIntent();
        assertEquals("20002", intent.getStringExtra("termId"));
        assertEquals("9501", intent.getStringExtra("schemeId"));
        assertEquals(URL, intent.getStringExtra("url"));
    }

    @Test
    public void childWithoutRecordsIsToldSo() {
        // For this login no records come back, so the 无返回数据 toast shows instead of rows.
        openFromSchoolTab(AppTest.login("13800000002", "123456"));
        AppTest.until("the answer", () -> "无返回数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuCellsOpenTheRecordsScreens() {
        AppTest.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrowRecordGridActivity.class)
                .putExtra("termId", "20002").putExtra("schemeId", "9501")
                .putExtra("url", URL);
        GrowRecordGridActivity menu = Robolectric.buildActivity(GrowRecordGridActivity.class, intent).setup().get();
        GridView grid = (GridView) menu.findViewById(R.id.gridview);
        // Seven cells are expected once the grid is laid out.
        AppTest.until("the cells", () -> grid.getChildCount() == 7);
        // screens and names are parallel arrays: index i gives a cell's label and the activity it
        // must start.
        Class<?>[] screens = {GrowRecordDetailActivity.class, GrowRecordTeacherActivity.class, GrowRecordPhotoActivity.class,
                GrowRecordEvaluationActivity.class, GrowRecordMemoryActivity.class, GrowRecordPhotoAlbumActivity.class,
                PayprintActivity.class};
        String[] names = {"基本信息", "我的老师", "成长相册", "老师评价", "活动瞬间", "预览相册", "打印相册"};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString());
            grid.performItemClick(grid.getChildAt(i), i, i);
            // getNextStartedActivity takes the intent off the queue, so each pass reads only the
            // intent its own click started.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The first six cells must pass termId and schemeId; the seventh, 打印相册, is checked
            // only for its target screen.
            if (i < 6) {
                assertEquals("20002", started.getStringExtra("termId"));
                assertEquals("9501", started.getStringExtra("schemeId"));
            }
            // Only cell 5, 预览相册, is also checked for the page address.
            if (i == 5) {
                assertEquals(URL, started.getStringExtra("url"));
            }
        }
    }
}
