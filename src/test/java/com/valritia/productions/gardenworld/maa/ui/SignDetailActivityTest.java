/*
 * Reaches an activity's detail page through SignupTesting.openActivity and the 详情 link in the
 * first row, then waits for the detail list to fill. The checks read the head row's title,
 * summary, date and price, then body rows that each show either text or a picture. Sharing is
 * observed only through log lines tagged OnekeyShare, and the first message must end with the
 * details page address. With the active network removed, the share is refused with a toast and
 * nothing is logged.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * 活动详情: what the school wrote about one activity (texts and pictures under its head), opened from
 * the activity's 详情, and sharing it out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignDetailActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private static SignDetailActivity open(int row) {
        BabysingupContentActivity page = SignupTesting.openActivity(row);
        // The 详情 link sits in row 0 of the activity's list, which is the head row.
        CircleTesting.rows(page, R.id.lsMain).get(0).findViewById(R.id.tvDetail).performClick();
        SignDetailActivity detail = AppTest.next(page, SignDetailActivity.class);
        // Any row at all means the answer has arrived; the checks that follow then expect exactly
        // three.
        AppTest.until("the details", () -> !CircleTesting.rows(detail, R.id.lsMain).isEmpty());
        return detail;
    }

    @Test
    public void showsTheHeadTextsAndPictures() {
        SignDetailActivity detail = open(0);
        List<View> rows = CircleTesting.rows(detail, R.id.lsMain);
        // Three rows in order: the head, one text row and one picture row.
        assertEquals(3, rows.size());
        assertEquals("亲子运动会", BabySignupActivityTest.text(rows.get(0), R.id.tvAdtitle));
        assertEquals("和孩子一起参加趣味运动会。", BabySignupActivityTest.text(rows.get(0), R.id.tvAdsummary));
        assertTrue(BabySignupActivityTest.text(rows.get(0), R.id.tvAddate).startsWith("活动时间："));
        assertEquals("时间：本周六上午9点；地点：园内操场。", BabySignupActivityTest.text(rows.get(1), R.id.tvMain));
        // The text row hides its picture view, and the picture row below hides its text view.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.ivMain).getVisibility());
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.ivMain).getVisibility());
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.tvMain).getVisibility());
    }

    @Test
    public void paidActivityShowsItsPrice() {
        SignDetailActivity detail = open(1);
        // Row 1 of the list is a paid activity, and its head row shows the price per person.
        assertEquals("80元/人", BabySignupActivityTest.text(CircleTesting.rows(detail, R.id.lsMain).get(0), R.id.tvAdpay));
    }

    @Test
    public void shareGoesOutWithTheDetailsPage() {
        SignDetailActivity detail = open(0);
        detail.findViewById(R.id.btnOk).performClick();

        // The message is compared only by its ending: the details page with the mainid and ouid as
        // query parameters.
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        assertTrue(shared, shared.endsWith(
                "http://www.service.example:8091/static/html/md/activity/activitydetail.html?mainid=7901&ouid=2001"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void noShareWithoutNetwork() {
        SignDetailActivity detail = open(0);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the screen see no connection when the share
        // button is pressed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        detail.findViewById(R.id.btnOk).performClick();

        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").isEmpty());
    }
}
