/*
 * Drives the school-activity list under Robolectric against the backend that AppTest sets up.
 * open() logs in, waits until the school tab's fifteenth icon exists and has a click listener,
 * taps it, and returns the list once its first row has arrived. One test checks that row's texts,
 * then clicks the list footer and expects a second row. The other taps the row and checks that the
 * player receives the video's address as its intent data.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 校园活动: the school's own activities (one a page), opened from the school tab; a row plays the
 * activity's video.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolsignupActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Taps the school tab's 园所活动 icon (function 1016, the 15th of nursery 2001). */
    private static SchoolsignupActivity open() {
        MainActivity main = AppTest.login("13800000001", "123456");
        View school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02").getView();
        // The icon only gets a click listener once the school tab has loaded its functions, so the
        // wait checks for the listener as well as the view; an earlier click would do nothing.
        AppTest.until("the school tab's functions", () -> school.findViewById(R.id.iv15) != null
                && school.findViewById(R.id.iv15).hasOnClickListeners());
        school.findViewById(R.id.iv15).performClick();
        SchoolsignupActivity list = AppTest.next(main, SchoolsignupActivity.class);
        // The paging test relies on exactly one row here, so that the footer click must raise the
        // count to exactly two.
        AppTest.until("the first activity", () -> CircleTesting.rows(list, R.id.listView).size() == 1);
        return list;
    }

    @Test
    public void listsTheSchoolsActivitiesPageByPage() {
        SchoolsignupActivity list = open();
        View row = CircleTesting.rows(list, R.id.listView).get(0);
        assertEquals("六一儿童节文艺汇演", BabySignupActivityTest.text(row, R.id.tvname));
        assertEquals("欢迎家长观看。", BabySignupActivityTest.text(row, R.id.tvnote));
        assertEquals("210人已看", BabySignupActivityTest.text(row, R.id.tvnumber));
        // Only the time of day is fixed, so the date is matched by pattern: any date reading as
        // four digits, two and two followed by 10:00:00 passes.
        assertTrue(BabySignupActivityTest.text(row, R.id.tvdate).matches("\\d{4}-\\d\\d-\\d\\d 10:00:00"));

        // The footer is looked up inside the list view itself, and clicking it asks for the next
        // page.
        list.findViewById(R.id.listView).findViewById(R.id.xlistview_footer_content).performClick();
        AppTest.until("the next page", () -> CircleTesting.rows(list, R.id.listView).size() == 2);
        assertEquals("秋季亲子运动会", BabySignupActivityTest.text(CircleTesting.rows(list, R.id.listView).get(1), R.id.tvname));
    }

    @Test
    public void rowPlaysTheVideo() {
        SchoolsignupActivity list = open();
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // The position passed is one more than the row's index, as SignupTesting also does when it
        // clicks rows of a list.
        listView.performItemClick(CircleTesting.rows(list, R.id.listView).get(0), 1, 0);

        PlayerActivity player = AppTest.next(list, PlayerActivity.class);
        assertEquals("http://res.service.example:8097/GW_RES/static/seed/video.mp4", player.getIntent().getData().toString());
    }
}
