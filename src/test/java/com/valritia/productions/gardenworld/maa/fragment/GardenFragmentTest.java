/*
 * Drives the garden tab, the second tab of MainActivity, after a login. open() finds the
 * GetAdService that login started and runs it with Robolectric, waiting until it stops itself. It
 * then switches the TabHost to tab 1, waits for the article list and the tiles, and drains the
 * queue of started activities. After that, each test sees only the screens its own clicks start.
 * The tests read the ad values the service stored in SharedPreferencesUtil and the banner
 * pictures, click every tile, follow red dots that clear once a section's read mark exists, and
 * check the article list's size, order, header and footer rows and its reload after a tab switch.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.service.GetAdService;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.BabySignupActivity;
import com.valritia.productions.gardenworld.maa.ui.CommunityCateActivity;
import com.valritia.productions.gardenworld.maa.ui.HealthInfomationContentActivity;
import com.valritia.productions.gardenworld.maa.ui.LiveVideoActivity;
import com.valritia.productions.gardenworld.maa.ui.ParentClassActivity;
import com.valritia.productions.gardenworld.maa.ui.SmallTaskShowActivity;
import com.valritia.productions.gardenworld.maa.ui.StoreActivity;
import com.valritia.productions.gardenworld.maa.ui.StoryCateActivity;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * The garden tab of the main screen: the ad banner that GetAdService fills, the entry tiles and their
 * red dots, and the newest parenting articles.
 */
@RunWith(RobolectricTestRunner.class)
public class GardenFragmentTest {

    /**
     * Set by open(); every test calls open() before touching the screen.
     */
    private MainActivity main;
    /**
     * Reassigned inside waitForList's condition on each poll, so it always refers to the fragment
     * the manager currently holds under "TAB_GARDEN".
     */
    private GardenFragment garden;

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Logs in (the school tab starts the ad service, run here as the system would) and opens the garden tab. */
    private void open() {
        main = AppTest.login("13800000001", "123456");
        // The service may already be queued or may be started later. getNextStartedService removes
        // what it returns, so the wait only peeks, and the second take happens only when the first
        // one found nothing.
        Intent ads = shadowOf(main).getNextStartedService();
        AppTest.until("the ad service to be started", () -> ads != null || shadowOf(main).peekNextStartedService() != null);
        Intent started = ads != null ? ads : shadowOf(main).getNextStartedService();
        assertEquals(GetAdService.class.getName(), started.getComponent().getClassName());
        // Runs the service the way the system would (flags 0, start id 1). Its stopping itself is
        // taken as the sign that the ads are stored.
        GetAdService service = Robolectric.buildService(GetAdService.class, started).create().startCommand(0, 1).get();
        AppTest.until("the ads", () -> shadowOf(service).isStoppedBySelf());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitForList();
        drainStarted();
    }

    private void waitForList() {
        // The adapter counts a header and a footer row (the tests subtract 2), so a count above 2
        // means at least one article has arrived. layEg must also be laid out before clicks are
        // tried.
        AppTest.until("the articles", () -> (garden = (GardenFragment) main.getSupportFragmentManager()
                .findFragmentByTag("TAB_GARDEN")) != null && garden.getView() != null
                && list().getAdapter() != null && list().getAdapter().getCount() > 2
                && view(R.id.layEg) != null);
    }

    private static SharedPreferencesUtil prefs() {
        // A new helper over the application's preferences, read the same way the service wrote
        // them.
        return new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
    }

    private ListView list() {
        return (ListView) garden.getView().findViewById(R.id.lsMain);
    }

    private View view(int id) {
        return garden.getView().findViewById(id);
    }

    private void drainStarted() {
        // Each call removes one queued intent, so the empty loop ends once the queue is empty,
        // with the intents of earlier screens discarded.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier screens
        }
    }

    /**
     * The started screen is polled for rather than read at once, so an activity started after
     * queued work still counts. Its intent is returned.
     */
    private Intent clickAndWaitStarted(View v) {
        v.performClick();
        final Intent[] started = new Intent[1];
        AppTest.until("a screen to be started", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The banner image of page i (0..3). */
    private ImageView banner(int i) {
        // Jumps without smooth scrolling and idles the main looper so the page's view is in place.
        // Pages 0 to 3 map to ivSch01 to ivSch04, and any other index throws
        // ArrayIndexOutOfBoundsException.
        ViewPager pager = (ViewPager) view(R.id.vpMain);
        pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        int[] ids = {R.id.ivSch01, R.id.ivSch02, R.id.ivSch03, R.id.ivSch04};
        return (ImageView) view(ids[i]);
    }

    private static int drawableOf(ImageView image) {
        // 0 when there is no drawable; otherwise the resource the drawable was made from. A
        // downloaded ad picture therefore compares unequal to the default huayuan resource.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static JSONObject article(String id, String title, String time) {
        // fastjson's ordered constructor keeps the fields in insertion order.
        JSONObject row = new JSONObject(true);
        row.put("id", id);
        // Uses the same tag as the yezs tile and the More link, the articles the garden list
        // shows.
        row.put("tag", "yezs");
        row.put("title", title);
        row.put("img", "seed/pic.png");
        row.put("readnum", "0");
        // The list is ordered by updateTime, written in yyyy-MM-dd HH:mm:ss.
        row.put("updateTime", time);
        return row;
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void bannerShowsTheAdsTheServiceStored() {
        open();
        // three garden ads: the fourth page keeps its own picture
        assertEquals("seed/pic.png", prefs().getValue("ad_huayuan_03", ""));
        assertEquals("", prefs().getValue("ad_huayuan_04", ""));
        assertNotEquals(R.drawable.huayuan01, drawableOf(banner(0)));
        assertEquals(R.drawable.huayuan04, drawableOf(banner(3)));
        // the school tab's banner and the notice ad are stored too
        assertEquals("seed/school.png", prefs().getValue("ad_main_02", ""));
        assertEquals("7901", prefs().getValue("ad_link_notice_01", ""));
    }

    @Test
    public void tilesOpenTheirScreens() {
        open();
        // Each tile starts a screen whose "tag" extra selects the section, such as jdeg for this
        // one and jdgs for layGs.
        Intent eg = clickAndWaitStarted(view(R.id.layEg));
        assertEquals(StoryCateActivity.class.getName(), eg.getComponent().getClassName());
        assertEquals("jdeg", eg.getStringExtra("tag"));
        assertEquals("jdgs", clickAndWaitStarted(view(R.id.layGs)).getStringExtra("tag"));
        Intent sw = clickAndWaitStarted(view(R.id.laySw));
        // laySw's intent names HealthInformationFragment's class.
        assertEquals(HealthInformationFragment.class.getName(), sw.getComponent().getClassName());
        assertEquals("bbsw", sw.getStringExtra("tag"));
        assertEquals("yezs", clickAndWaitStarted(view(R.id.layYezs)).getStringExtra("tag"));
        assertEquals("yezs", clickAndWaitStarted(view(R.id.tvMore)).getStringExtra("tag"));
        assertEquals(StoreActivity.class.getName(), clickAndWaitStarted(view(R.id.layTlg)).getComponent().getClassName());
        Intent bbx = clickAndWaitStarted(view(R.id.layBbx));
        assertEquals(BabyShowActivity.class.getName(), bbx.getComponent().getClassName());
        // The baby show is told the screen's width in pixels through the "width" extra.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, bbx.getIntExtra("width", 0));
        assertEquals(CommunityCateActivity.class.getName(), clickAndWaitStarted(view(R.id.layQbq)).getComponent().getClassName());
        assertEquals(BabySignupActivity.class.getName(), clickAndWaitStarted(view(R.id.layQzhd)).getComponent().getClassName());
        assertEquals(ParentClassActivity.class.getName(), clickAndWaitStarted(view(R.id.layXt)).getComponent().getClassName());
        assertEquals(LiveVideoActivity.class.getName(), clickAndWaitStarted(view(R.id.ll_live)).getComponent().getClassName());
        assertEquals(SmallTaskShowActivity.class.getName(), clickAndWaitStarted(view(R.id.smailTaskShow)).getComponent().getClassName());
    }

    @Test
    public void redDotsShowWhatIsNewSinceTheParentLooked() {
        open();
        // The counts behind the dots arrive asynchronously, so the first dot is waited for.
        // tvFlag04 stays hidden because nothing is counted for its tile.
        AppTest.until("the story dot", () -> view(R.id.tvFlag01).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.tvFlag05).getVisibility());
        // nothing is counted for the points store tile
        assertEquals(View.GONE, view(R.id.tvFlag04).getVisibility());

        // the parent looks at the children's songs, and comes back
        Intent songs = clickAndWaitStarted(view(R.id.layEg));
        // Opening the songs screen writes a read_mark for tag jdeg, which the wait below observes.
        StoryCateActivity cate = Robolectric.buildActivity(StoryCateActivity.class, songs).setup().get();
        AppTest.until("the songs looked at", () -> Backend.store().find("read_mark", "tag", "jdeg") != null);
        cate.finish();
        // Stopping and restarting the main activity makes the garden recount its dots. Only the
        // story dot goes, since only jdeg was marked.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        AppTest.until("the story dot gone", () -> view(R.id.tvFlag01).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(R.id.tvFlag05).getVisibility());
    }

    @Test
    public void listShowsTheFiveNewestArticlesAndOpensOne() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Three extra articles, 1, 2 and 3 minutes old, join the seeded ones. 7601 is the newest,
        // and the list is capped at five articles.
        Backend.store().insert("info", article("7601", "秋季预防感冒", format.format(new Date(now - 60000))));
        Backend.store().insert("info", article("7602", "亲子阅读的好处", format.format(new Date(now - 120000))));
        Backend.store().insert("info", article("7603", "怎样陪孩子玩积木", format.format(new Date(now - 180000))));
        open();
        assertEquals(5, list().getAdapter().getCount() - 2);

        // row 1 (after the header) is the newest
        ListView list = list();
        // Position 0 is the header, so position 1 is the newest article, 7601.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthInfomationContentActivity.class.getName(), open.getComponent().getClassName());
        // The article id travels in the "title" extra together with flag "huayuan", and the opened
        // screen then loads the real title.
        assertEquals("huayuan", open.getStringExtra("flag"));
        assertEquals("7601", open.getStringExtra("title"));
        HealthInfomationContentActivity article = Robolectric.buildActivity(HealthInfomationContentActivity.class, open).setup().get();
        assertEquals("秋季预防感冒", ((TextView) article.findViewById(R.id.inform_title)).getText().toString());
    }

    @Test
    public void listComesBackAfterSwitchingTabs() {
        open();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.setCurrentTab(1);
        waitForList();
        // Switching back reloads the list, and with only the seeded data that comes to three
        // articles.
        assertEquals(3, list().getAdapter().getCount() - 2);
    }

    // ------------------------------------------------------------ rules

    @Test
    public void tappingTheHeaderOrFooterRowOpensNoArticle() {
        open();
        ListView list = list();
        // Position 0 is the header and the last position the footer. open() drained earlier
        // intents, so a null below means neither tap started anything.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withoutAdsTheBannerKeepsItsPictures() {
        // With no advertisement rows the service stores nothing: ad_main_01 stays empty and banner
        // 0 keeps its huayuan01 picture.
        Backend.store().rows("advertisement").clear();
        open();
        assertEquals(R.drawable.huayuan01, drawableOf(banner(0)));
        assertEquals("", prefs().getValue("ad_main_01", ""));
    }
}
