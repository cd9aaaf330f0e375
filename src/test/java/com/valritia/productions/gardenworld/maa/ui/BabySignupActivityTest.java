/*
 * Robolectric tests of the parent-child activity list, each starting from the backend set up in
 * setUp and opening the list as a logged-in user through SignupTesting. They check the rows, the
 * extras a row hands to the activity page, the share right given to a signed-up user, and the
 * button that opens the user's sign-ups.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * 亲子活动: the school's parent-child activities, opened from the school tab, each opening its page;
 * "我的" opens the user's sign-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class BabySignupActivityTest {

    @Before
    public void setUp() {
        // The counts asserted below (12 and 8 sign-ups, 30 bought) come from the backend's data,
        // so this must run before any screen is opened.
        AppTest.backend();
    }

    @Test
    public void listsTheActivitiesNewestFirst() {
        BabySignupActivity list = SignupTesting.openList("13800000001");
        assertEquals("亲子活动", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        // Rows come back in the order shown, so index 0 is the first activity and indexes 0 to 2
        // are checked for days left and counts.
        List<View> rows = CircleTesting.rows(list, R.id.list_consult);
        assertEquals("剩余时间：5天", text(rows.get(0), R.id.tvDaynum));
        assertEquals("12人报名", text(rows.get(0), R.id.tvPerson));
        assertEquals("8人报名", text(rows.get(1), R.id.tvPerson));
        // The third activity has ended, so its days field shows the ended text and its count reads
        // as bought instead of signed up.
        assertEquals("已结束", text(rows.get(2), R.id.tvDaynum));
        assertEquals("30人购买", text(rows.get(2), R.id.tvPerson));
        // Clearing the red dot writes a read_mark row tagged sjhd after the list opens, so the
        // test waits for it before checking that acc_id is the logged-in user 1001.
        AppTest.until("the red dot to be cleared", () -> Backend.store().find("read_mark", "tag", "sjhd") != null);
        assertEquals("1001", Backend.store().find("read_mark", "tag", "sjhd").getString("acc_id"));
    }

    @Test
    public void rowOpensTheActivityWithWhatTheListKnows() {
        BabySignupActivity list = SignupTesting.openList("13800000001");
        // Position 1 is the second activity; its id, title, type, days left, price and visitor
        // count all reach the page as string extras.
        BabysingupContentActivity page = SignupTesting.openActivity(list, 1);
        Intent intent = page.getIntent();
        assertEquals("7902", intent.getStringExtra("activity_id"));
        assertEquals("农场采摘一日游", intent.getStringExtra("activity_title"));
        assertEquals("2", intent.getStringExtra("activity_type"));
        assertEquals("10", intent.getStringExtra("activity_daynum"));
        assertEquals("80.0", intent.getStringExtra("activity_price"));
        // rightshare is 0 because this user has no sign-up for activity 7902; signedUpUserMayShare
        // shows the other case.
        assertEquals("0", intent.getStringExtra("rightshare"));
        assertEquals("95", intent.getStringExtra("visitors"));
    }

    @Test
    public void signedUpUserMayShare() {
        // The sign-up for 7901 is recorded before the page opens, which is why the page receives
        // rightshare 1.
        SignupTesting.signedUp("7901", "0");
        BabysingupContentActivity page = SignupTesting.openActivity(0);
        assertEquals("1", page.getIntent().getStringExtra("rightshare"));
    }

    @Test
    public void myButtonOpensMySignups() {
        BabySignupActivity list = SignupTesting.openList("13800000001");
        list.findViewById(R.id.btnOk).performClick();
        // Passes only if the next screen started from the list is the user's sign-ups.
        AppTest.next(list, ActivityMyActivity.class);
    }

    /**
     * Also used by the video test to read the text of a share row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
