/*
 * Robolectric tests of one activity page, opened by its list position through SignupTesting; the
 * list under lsMain holds the activity header at row 0 and the shares after it. The tests tap
 * views in the header and in the shares, then check the screens started, the popup, the toasts,
 * and the backend's activity and share rows. The helpers at the bottom build seed shares and turn
 * the page's shares into one string that can be compared.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

import backend.Backend;

/**
 * One parent-child activity (活动): its description, the parents' shares (newest, hottest, mine),
 * likes, sharing out, the details, sign-up and the share menu (晒图).
 */
@RunWith(RobolectricTestRunner.class)
public class BabysingupContentActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void showsTheActivityAndItsShares() {
        // Position 0 is the sports-day activity 7901, which has one seeded share.
        BabysingupContentActivity page = SignupTesting.openActivity(0);
        List<View> rows = CircleTesting.rows(page, R.id.lsMain);
        // Two rows: the header and the single seeded share.
        assertEquals(2, rows.size());
        View head = rows.get(0);
        assertEquals("亲子运动会", text(head, R.id.tvAcTitle));
        assertEquals("和孩子一起参加趣味运动会。", text(head, R.id.tvSummary));
        assertEquals("160", text(head, R.id.visitors));
        assertEquals("12", text(head, R.id.tvsignnum));
        // The date range is checked only by its shape, yyyy.MM.dd-yyyy.MM.dd.
        assertTrue(text(head, R.id.tvDate).matches("\\d{4}\\.\\d\\d\\.\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d"));
        View share = rows.get(1);
        assertEquals("\t\t#去年的运动会很精彩", text(share, R.id.tvContent));
        assertEquals("4", text(share, R.id.tvPraise));
        assertTrue(text(share, R.id.tvSendername).startsWith("小红爸爸\n"));
        assertEquals(View.VISIBLE, share.findViewById(R.id.fraimage).getVisibility());
        assertEquals("我要报名", ((Button) page.findViewById(R.id.btnSign)).getText().toString());
        // Opening the page raises the stored visitor count above the 160 shown, after the page is
        // drawn, so the test waits for it.
        AppTest.until("the visit to be counted",
                () -> Backend.store().find("activity", "id", "7901").getIntValue("visitors") > 160);
    }

    @Test
    public void likeCountsOnTheShare() {
        BabysingupContentActivity page = SignupTesting.openActivity(0);
        // layPraise on the share row sends a like; both the count shown and the stored slikes go
        // from 4 to 5.
        CircleTesting.rows(page, R.id.lsMain).get(1).findViewById(R.id.layPraise).performClick();

        // The rows are fetched again on each check because the list rebuilds them after the like.
        AppTest.until("the like", () -> "5".equals(text(CircleTesting.rows(page, R.id.lsMain).get(1), R.id.tvPraise)));
        assertEquals(5, Backend.store().find("share", "sid", "7951").getIntValue("slikes"));
    }

    @Test
    public void shareGoesOutWithTheActivitysPage() {
        BabysingupContentActivity page = SignupTesting.openActivity(0);
        CircleTesting.rows(page, R.id.lsMain).get(1).findViewById(R.id.layShare).performClick();

        // The shared text is the first entry logged under the OnekeyShare tag; it must end with
        // the activity page's link carrying the activity id and the account ids.
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        assertTrue(shared, shared.endsWith(
                "http://www.service.example:8091/static/html/md/activity/index.html?mainid=7901&accid=1002&ouid=2001"));
    }

    @Test
    public void sharesNewestHottestAndMine() {
        // A second share by the logged-in user 1001, three days old with 9 likes. It is older than
        // the seeded share but has more likes, so newest, hottest and mine each give a different
        // order.
        Backend.store().insert("share", share("7952", "1001", "小明妈妈", "小明跑了第一", 9,
                System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        BabysingupContentActivity page = SignupTesting.openActivity(0);
        assertEquals(contents("去年的运动会很精彩", "小明跑了第一"), contents(page));

        // tvBesthot, tvMysleft and tvBestnew sit in the header row, and each reloads the shares in
        // its own order.
        CircleTesting.rows(page, R.id.lsMain).get(0).findViewById(R.id.tvBesthot).performClick();
        AppTest.until("the hottest first", () -> contents("小明跑了第一", "去年的运动会很精彩").equals(contents(page)));

        CircleTesting.rows(page, R.id.lsMain).get(0).findViewById(R.id.tvMysleft).performClick();
        AppTest.until("my shares", () -> contents("小明跑了第一").equals(contents(page)));

        CircleTesting.rows(page, R.id.lsMain).get(0).findViewById(R.id.tvBestnew).performClick();
        AppTest.until("the newest first", () -> contents("去年的运动会很精彩", "小明跑了第一").equals(contents(page)));
    }

    @Test
    public void pullingShowsNewShares() {
        BabysingupContentActivity page = SignupTesting.openActivity(0);
        // The share is inserted after the page has loaded, so only a refresh brings it in, and as
        // the newest share it comes first.
        Backend.store().insert("share", share("7952", "1002", "小红爸爸", "小红也来了", 0, System.currentTimeMillis()));
        CircleTesting.pullToRefresh(page, R.id.lsMain);

        AppTest.until("the new share", () -> contents("小红也来了", "去年的运动会很精彩").equals(contents(page)));
    }

    @Test
    public void detailsAndPicturesOpen() {
        BabysingupContentActivity page = SignupTesting.openActivity(0);
        CircleTesting.rows(page, R.id.lsMain).get(0).findViewById(R.id.tvDetail).performClick();
        // tvDetail starts the details screen with the activity's id, title and stored picture
        // path.
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(SignDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7901", detail.getStringExtra("mainid"));
        assertEquals("亲子运动会", detail.getStringExtra("title"));
        assertEquals("seed/pic.png", detail.getStringExtra("img"));

        // Tapping a share's image opens the picture viewer with full image addresses built from
        // the stored relative path.
        CircleTesting.rows(page, R.id.lsMain).get(1).findViewById(R.id.ivShareimg).performClick();
        Intent pictures = shadowOf(page).getNextStartedActivity();
        assertEquals(ShowImageViewOne.class.getName(), pictures.getComponent().getClassName());
        assertEquals("http://imgres.service.example:8097/GW_RES/static/seed/pic.png",
                pictures.getStringArrayListExtra("lsUrl").get(0));
    }

    @Test
    public void signUpOpensTheForm() {
        // Position 1 is the paid activity 7902; its type, id and price reach the form as string
        // extras.
        BabysingupContentActivity page = SignupTesting.openActivity(1);
        page.findViewById(R.id.btnSign).performClick();
        BabynewsignupActivity form = AppTest.next(page, BabynewsignupActivity.class);
        assertEquals("2", form.getIntent().getStringExtra("activity_type"));
        assertEquals("7902", form.getIntent().getStringExtra("activity_id"));
        assertEquals("80.0", form.getIntent().getStringExtra("activity_price"));
    }

    @Test
    public void shareMenuOpensPhotosOrVideo() {
        // The sign-up must exist or the menu is refused, as notSignedUpMayNotShare shows.
        SignupTesting.signedUp("7901", "0");
        BabysingupContentActivity page = SignupTesting.openActivity(0);
        page.findViewById(R.id.btnOk).performClick();
        // btn_video opens the photo share screen and btn_livevideo the video screen, both given
        // mainid 7901; btn_cancel only closes the popup.
        CircleTesting.popup().findViewById(R.id.btn_video).performClick();
        AddSignupShareActivity photos = AppTest.next(page, AddSignupShareActivity.class);
        assertEquals("7901", photos.getIntent().getStringExtra("mainid"));

        page.findViewById(R.id.btnOk).performClick();
        CircleTesting.popup().findViewById(R.id.btn_livevideo).performClick();
        BabyVideoActivity video = AppTest.next(page, BabyVideoActivity.class);
        assertEquals("7901", video.getIntent().getStringExtra("mainid"));

        page.findViewById(R.id.btnOk).performClick();
        CircleTesting.popup().findViewById(R.id.btn_cancel).performClick();
        // The application's latest popup is the one just cancelled.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void notSignedUpMayNotShare() {
        BabysingupContentActivity page = SignupTesting.openActivity(0);
        page.findViewById(R.id.btnOk).performClick();

        assertEquals("未参加活动，暂时不能晒图", ShadowToast.getTextOfLatestToast());
        // No screen was started.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void endedActivityTakesNoSignUpNorShares() {
        // Position 2 is the ended activity: its header shows the bought count and its sign-up
        // button reads as taken down.
        BabysingupContentActivity page = SignupTesting.openActivity(2);
        assertTrue(CircleTesting.rows(page, R.id.lsMain).get(0).findViewById(R.id.tvPerson).isShown());
        assertEquals("30人已购买", text(CircleTesting.rows(page, R.id.lsMain).get(0), R.id.tvPerson));
        Button sign = (Button) page.findViewById(R.id.btnSign);
        assertEquals("商品已下架", sign.getText().toString());
        // Neither tap starts a screen; the toast checked comes from the share button, which is
        // tapped last.
        sign.performClick();
        page.findViewById(R.id.btnOk).performClick();

        assertEquals("报名结束，不能进行晒图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** A parent's share of a photo of the sports day, posted before the test. */
    private static JSONObject share(String sid, String accid, String name, String content, int likes, long time) {
        // JSONObject(true) keeps the keys in insertion order.
        JSONObject share = new JSONObject(true);
        share.put("sid", sid);
        share.put("smainid", "7901");
        share.put("saccid", accid);
        share.put("saccname", name);
        share.put("saccimg", "seed/head.png");
        share.put("scontent", content);
        share.put("slikes", likes);
        share.put("scrtime", time);
        // Each seeded share carries one image resource, so its row shows the image frame.
        share.put("sresourses", JSONArray.parseArray("[{\"rtype\": \"img\", \"rcontent\": \"seed/pic.png\"}]"));
        return share;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the expected string in the form the page shows: two tabs and a hash before each text,
     * and a bar after it.
     */
    private static String contents(String... texts) {
        StringBuilder all = new StringBuilder();
        for (String text : texts) {
            all.append("\t\t#").append(text).append('|');
        }
        return all.toString();
    }

    /** The texts of the shares the page shows, in order. */
    private static String contents(BabysingupContentActivity page) {
        StringBuilder all = new StringBuilder();
        List<View> rows = CircleTesting.rows(page, R.id.lsMain);
        // Starts at 1 to skip the activity header in row 0.
        for (View row : rows.subList(1, rows.size())) {
            all.append(text(row, R.id.tvContent)).append('|');
        }
        return all.toString();
    }
}
