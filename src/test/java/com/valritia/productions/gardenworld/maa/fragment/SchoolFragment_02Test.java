/*
 * Opens the school tab of the main screen after a login against the test backend, then checks what
 * it shows and what it starts. This covers the child header and switching child, the banner filled
 * by the ad service, and the server-listed function grid with the screen each icon opens. It also
 * covers the unread dots, the weather line, the notice pop-up, SMS authorisation before live
 * video, and the failures. open() logs in, selects tab 0, waits for the fragment and its grid, and
 * drains screens started earlier. Each test calls open(), and the helpers read views through the
 * school field it sets. Most checks poll through AppTest.until, because the tab's data arrives
 * from requests.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.service.GetAdService;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.BabySignupActivity;
import com.valritia.productions.gardenworld.maa.ui.DailyEvaluationRecordHaveActivity;
import com.valritia.productions.gardenworld.maa.ui.DidacticalGameGameActivity;
import com.valritia.productions.gardenworld.maa.ui.DidacticalPictureOtherActivity;
import com.valritia.productions.gardenworld.maa.ui.DidacticalSongOtherActivity;
import com.valritia.productions.gardenworld.maa.ui.DiscoveryActivity;
import com.valritia.productions.gardenworld.maa.ui.DrawLibraryActivity;
import com.valritia.productions.gardenworld.maa.ui.EvaluationTeacherListActivity;
import com.valritia.productions.gardenworld.maa.ui.FoodDtlActivity;
import com.valritia.productions.gardenworld.maa.ui.FriendCircleActivity;
import com.valritia.productions.gardenworld.maa.ui.GrowRecordActivity;
import com.valritia.productions.gardenworld.maa.ui.HomeSchoolCommunicationActivity;
import com.valritia.productions.gardenworld.maa.ui.IntergralManagerActivity;
import com.valritia.productions.gardenworld.maa.ui.LessonChooseActivity;
import com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivity;
import com.valritia.productions.gardenworld.maa.ui.MsgActivity;
import com.valritia.productions.gardenworld.maa.ui.PedagogicalPracticesContentActivity;
import com.valritia.productions.gardenworld.maa.ui.PedagogicalPracticesShowActivity;
import com.valritia.productions.gardenworld.maa.ui.PhoneBookActivity;
import com.valritia.productions.gardenworld.maa.ui.PhysicalChooseActivity;
import com.valritia.productions.gardenworld.maa.ui.SchoolOtherIntroductionActivity;
import com.valritia.productions.gardenworld.maa.ui.SchoolsignupActivity;
import com.valritia.productions.gardenworld.maa.ui.SettingActivity;
import com.valritia.productions.gardenworld.maa.ui.VideoActivity;
import com.valritia.productions.gardenworld.maa.ui.WeatherActivity;
import com.valritia.productions.gardenworld.maa.ui.schoolbusPositionActivity;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The school tab of the main screen: the child header, the function grid the server lists for the
 * child's nursery, the red dots, the weather line, the notice pop-up, the live-video check, the
 * file hosts and the shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolFragment_02Test {

    /**
     * The 24 icon slots of the function grid, eight to a page of the view pager, so slot i lives
     * on page i / 8: slots 0 to 7 on page 0, 16 to 23 on page 2.
     */
    private static final int[] ICONS = {R.id.iv01, R.id.iv02, R.id.iv03, R.id.iv04, R.id.iv05, R.id.iv06,
            R.id.iv07, R.id.iv08, R.id.iv09, R.id.iv10, R.id.iv11, R.id.iv12, R.id.iv13, R.id.iv14, R.id.iv15,
            R.id.iv16, R.id.iv17, R.id.iv18, R.id.iv19, R.id.iv20, R.id.iv21, R.id.iv22, R.id.iv23, R.id.iv24};

    /**
     * Set by open and used by the helpers that read views or started screens; a second open
     * replaces it.
     */
    private MainActivity main;
    /**
     * Assigned inside the wait in open, once the fragment manager has the school tab's fragment
     * with a view.
     */
    private SchoolFragment_02 school;

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Logs in, shows the school tab and waits for its function grid. */
    private void open(String phone) {
        main = AppTest.login(phone, "123456");
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // The assignment sits inside the condition, so the field holds the fragment that the wait
        // finally found.
        AppTest.until("the school tab", () -> (school = (SchoolFragment_02) main.getSupportFragmentManager()
                .findFragmentByTag("TAB_SCHOOL_02")) != null && school.getView() != null);
        // The grid counts as ready when slot 0 exists and shows; before that the pager may have no
        // page.
        AppTest.until("the function grid", () -> icon(0) != null && icon(0).getVisibility() == View.VISIBLE);
        // Login and the tab may already have started screens, which later clicks would otherwise
        // mistake for their own.
        drainStarted();
    }

    private View view(int id) {
        return school.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The function icon at position i, its page of the grid shown. */
    private View icon(int i) {
        ViewPager grid = (ViewPager) view(R.id.viewpager);
        // Pages are switched only when the pager has an adapter and another page is current. For
        // example, icon(12) moves to page 1, and the looper is idled so that page's views are laid
        // out before the lookup.
        if (grid.getAdapter() != null && grid.getCurrentItem() != i / 8) {
            grid.setCurrentItem(i / 8, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view(ICONS[i]);
    }

    /** Lets the requests still under way answer. */
    private static void settle() {
        // The deadline is fixed once. The condition turns true only after 500 ms of wall-clock
        // time, so the wait lasts about half a second.
        long end = System.currentTimeMillis() + 500;
        AppTest.until("a while", () -> System.currentTimeMillis() > end);
    }

    /** What the tab holds that it shows no other way (its pop-up, its chat token). */
    private Object field(String name) {
        try {
            // Private fields are read by reflection. A missing name or refused access fails the
            // test as an AssertionError, with no throws clause needed.
            Field field = SchoolFragment_02.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(school);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void drainStarted() {
        // Each call removes one intent from the shadow's queue, and the loop ends when the queue
        // is empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier screens
        }
    }

    private String clickAndWaitStarted(View v) {
        v.performClick();
        // A one-element array carries the intent out of the lambda, which can capture only
        // effectively final locals. getNextStartedActivity consumes the intent, so it must be kept
        // at the moment it is read.
        final Intent[] started = new Intent[1];
        AppTest.until("a screen to be started", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0].getComponent().getClassName();
    }

    private static boolean isDay() {
        // Characters 8 to 10 of yyyyMMddHH are the hour, and hours 06 to 18 count as day: 14 gives
        // true, 19 gives false. This picks which temperature the weather tests expect.
        String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date()).substring(8, 10);
        return "06 07 08 09 10 11 12 13 14 15 16 17 18".contains(hour);
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void headerShowsTheChildAndSwitchesToAnother() {
        open("13800000001");
        assertEquals("小明", text(R.id.tvName));
        assertEquals("阳光幼儿园", text(R.id.tvNurseryName));
        assertEquals(View.VISIBLE, view(R.id.btnReplace).getVisibility());
        ImageView photo = (ImageView) view(R.id.ivHead);
        // The photo loads after the header appears, so the wait is for any drawable other than the
        // default head.
        AppTest.until("the child's photo", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.defult_head);
        // the photo itself, not the picture shown when it fails
        assertNotEquals(R.drawable.name, shadowOf(photo.getDrawable()).getCreatedFromResId());

        // The replace button opens a dialog listing the account's children, and the looper is
        // idled so the list gets its rows.
        view(R.id.btnReplace).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView children = (ListView) dialog.findViewById(R.id.lvChilds);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, children.getAdapter().getCount());
        // Position 1 picks the second child, which closes the dialog and makes that child current.
        children.performItemClick(children.getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("小亮", text(R.id.tvName));
        assertEquals("星星幼儿园", text(R.id.tvNurseryName));
        assertEquals("5003", BaseApplication.getCurrentChild().getId());

        // the grid: nursery 2002's four functions (通知, 考勤, 膳食, 通讯录) on its three pages
        AppTest.until("the other nursery's functions", () -> icon(4).getVisibility() == View.INVISIBLE);
        // The wait above ends once slot 4 hides, which means the new nursery's grid has replaced
        // the old one.
        assertEquals(3, ((ViewPager) view(R.id.viewpager)).getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("icon " + i, View.VISIBLE, icon(i).getVisibility());
        }
        assertEquals(View.INVISIBLE, icon(8).getVisibility());
        // Screens started so far are dropped, so AppTest.next sees the phone book started by this
        // click.
        drainStarted();
        icon(3).performClick();
        PhoneBookActivity book = AppTest.next(main, PhoneBookActivity.class);
        ListView teachers = (ListView) book.findViewById(R.id.listview);
        AppTest.until("小亮's teachers", () -> book.findViewById(R.id.layMain).getVisibility() == View.VISIBLE);
        // The phone book lists the teachers of the child switched to: one row.
        assertEquals(1, teachers.getAdapter().getCount());
    }

    @Test
    public void bannerShowsTheMainAdsTheServiceStored() {
        open("13800000001");
        // Opening the tab started the ad service, passing the session id as its sid extra.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(GetAdService.class.getName(), started.getComponent().getClassName());
        assertEquals(((BaseApplication) main.getApplication()).getSessionId(), started.getStringExtra("sid"));
        // Robolectric does not run started services by itself, so the test builds this one from
        // the started intent and runs its start command.
        GetAdService service = Robolectric.buildService(GetAdService.class, started).create().startCommand(0, 1).get();
        // The service stops itself once it has stored the ads; only then can the banner show them.
        AppTest.until("the ads", () -> shadowOf(service).isStoppedBySelf());

        // the pages shown again show the ads: two main ads, the third page keeps its own picture
        ViewPager banner = (ViewPager) view(R.id.vpMain);
        ImageView first = (ImageView) view(R.id.ivMain01);
        banner.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A pager page's views exist only near the current page, so the third picture is looked up
        // after moving to page 2.
        ImageView third = (ImageView) view(R.id.ivMain04);
        banner.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Back on page 0, the first picture turns from the placeholder drawable into a bitmap,
        // while the third keeps the placeholder.
        AppTest.until("the ad picture", () -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.defaulting);
        assertTrue(first.getDrawable() instanceof BitmapDrawable);
        assertEquals(R.drawable.defaulting, shadowOf(third.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gridListsTheNurseryFunctionsAndEachOpensItsScreen() {
        open("13800000001");
        // The token is private, so it is read through field(). The clicks begin only once it has
        // loaded.
        AppTest.until("the chat token", () -> field("token") != null);
        // nursery 2001 lists 22 functions (1001..1023 but 1009), in its order; 1005 is the video check
        Class<?>[] screens = {MsgActivity.class, MainAttendanceActivity.class, LessonChooseActivity.class,
                DailyEvaluationRecordHaveActivity.class, null, FriendCircleActivity.class, PhysicalChooseActivity.class,
                FoodDtlActivity.class, SchoolOtherIntroductionActivity.class, DrawLibraryActivity.class,
                HomeSchoolCommunicationActivity.class, PhoneBookActivity.class, GrowRecordActivity.class,
                BabySignupActivity.class, SchoolsignupActivity.class, EvaluationTeacherListActivity.class,
                PedagogicalPracticesShowActivity.class, PedagogicalPracticesContentActivity.class,
                DidacticalGameGameActivity.class, DidacticalSongOtherActivity.class,
                DidacticalPictureOtherActivity.class, schoolbusPositionActivity.class};
        // Every listed slot must show. Slots with a screen are clicked one by one, and since each
        // started intent is consumed, each answer belongs to its own click.
        for (int i = 0; i < screens.length; i++) {
            assertEquals("icon " + i, View.VISIBLE, icon(i).getVisibility());
            // Slot 4 has no entry in the table because it starts the video check rather than a
            // screen; the video tests cover it.
            if (screens[i] != null) {
                assertEquals("icon " + i, screens[i].getName(), clickAndWaitStarted(icon(i)));
            }
        }
        // With 22 functions, the last two slots of page 2 stay hidden.
        assertEquals(View.INVISIBLE, icon(22).getVisibility());
        assertEquals(View.INVISIBLE, icon(23).getVisibility());
    }

    @Test
    public void redDotsShowTheUnreadCounts() {
        open("13800000001");
        // three notices of 小明 and one of 小亮 are unread; the class circle has news from others
        AppTest.until("the notice dot", () -> view(R.id.tvFlag01).getVisibility() == View.VISIBLE);
        AppTest.until("the circle dot", () -> view(R.id.tvFlag06).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.tvFlag02).getVisibility());
    }

    @Test
    public void messageBroadcastLightsTheNoticeDot() {
        // every notice of 小红 (account 1002) is read
        JSONObject read = new JSONObject();
        // The read row is stored before login, so the first refresh of the dots already finds
        // nothing unread for this account.
        read.put("acc_id", "1002");
        read.put("ID", "8004");
        Backend.store().insert("notification_read", read);
        open("13800000002");
        // the last refresh of the dots follows the weather
        AppTest.until("the weather line", () -> text(R.id.temperature).length() > 0);
        // The pause lets refreshes still under way finish, so the dot is checked after the last
        // one.
        settle();
        assertEquals(View.GONE, view(R.id.tvFlag01).getVisibility());

        // Nothing in the backend changes here; the broadcast with action message alone is what the
        // dot responds to.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("message"));
        AppTest.until("the notice dot", () -> view(R.id.tvFlag01).getVisibility() == View.VISIBLE);
    }

    @Test
    public void weatherLineShowsTheNurseryCityThenTheCitySaved() {
        open("13800000001");
        AppTest.until("the weather line", () -> text(R.id.temperature).length() > 0);
        // The expected temperature depends on the hour, through isDay.
        assertEquals(isDay() ? "26" : "15", text(R.id.temperature));

        // the weather screen saved 北京; the nursery is in 上海 now, and the next visit of the tab keeps 北京
        view(R.id.layWeather).performClick();
        // Opening the weather screen saves a city code to shared preferences under citycode, which
        // the wait below reads.
        AppTest.next(main, WeatherActivity.class);
        AppTest.until("the saved city", () -> "101010100".equals(new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).getValue("citycode", "")));
        // The nursery's city in the backend store is changed before a second login opens the tab
        // again.
        Backend.store().find("nursery", "nursery_id", "2001").put("city", "101020100");
        open("13800000001");
        AppTest.until("the weather line", () -> text(R.id.temperature).length() > 0);
        assertEquals(isDay() ? "26" : "15", text(R.id.temperature));
    }

    @Test
    public void noticePopUpIsRecordedAndOpensItsFunctionOnce() {
        open("13800000001");
        // AppTest.schoolNotice gives the notice pop-up that the tab shows after login.
        PopupWindow notice = AppTest.schoolNotice(main);

        String screen = clickAndWaitStarted(notice.getContentView().findViewById(R.id.image));
        assertEquals(BabySignupActivity.class.getName(), screen);
        assertFalse(notice.isShowing());
        // The click is recorded in the backend under the notice's id, with type maa.
        JSONObject record = Backend.store().find("appnotice_record", "notice_id", "7001");
        assertNotNull(record);
        assertEquals("maa", record.getString("type"));
        // After a pause no second screen has started, so the notice opens its function only once.
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void liveVideoNeedsTheDeviceAuthorisedBySms() {
        open("13800000001");
        // Slot 4 is the video check. With no video_bind row yet, it asks to authorise the device
        // by SMS.
        icon(4).performClick();
        // The wait looks for tvAddPhone so it matches the authorisation dialog and not an earlier
        // one.
        AppTest.until("the authorisation dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvAddPhone) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否通过向手机号13800000001申请短信验证重新授权？",
                ((TextView) ask.findViewById(R.id.tvContent)).getText().toString());

        // Confirming opens a second dialog for the SMS code. In it, btnConfirm sends the code and
        // btnCancel submits what was typed.
        ask.findViewById(R.id.btnConfirm).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        assertNotNull(sms.findViewById(R.id.etCaptchas));
        sms.findViewById(R.id.btnConfirm).performClick();
        // The hint shows the number masked, so the wait matches the masked form.
        AppTest.until("the code sent", () -> ((TextView) sms.findViewById(R.id.tvHint)).getText().toString().contains("138****0001"));
        ((EditText) sms.findViewById(R.id.etCaptchas)).setText(Backend.store().lastSms("13800000001"));
        // The code typed above is the backend's last SMS to this phone, and btnCancel submits it.
        sms.findViewById(R.id.btnCancel).performClick();
        AppTest.until("the authorisation", () -> "重新授权成功，请再次点击'班级在线'".equals(ShadowToast.getTextOfLatestToast()));
        // Success stores one video_bind row, and a second click on slot 4 now starts the video
        // screen.
        assertEquals(1, Backend.store().rows("video_bind").size());

        assertEquals(VideoActivity.class.getName(), clickAndWaitStarted(icon(4)));
    }

    @Test
    public void fileHostsComeFromTheServer() {
        // The static hosts are first set to known old values, so the wait can tell when the
        // server's values replace them.
        UrlConstants.DOWNLOAD_IMG = "http://old.example/";
        UrlConstants.DOWNLOAD_VIDEO = "http://old.example/";
        open("13800000001");
        AppTest.until("the file hosts", () -> !UrlConstants.DOWNLOAD_IMG.startsWith("http://old"));
        assertEquals("http://imgres.service.example:8097/GW_RES/static/", UrlConstants.DOWNLOAD_IMG);
        assertEquals("http://res.service.example:8097/GW_RES/static/", UrlConstants.DOWNLOAD_VIDEO);
        // The application's image host is the image address without its path.
        assertEquals("http://imgres.service.example:8097", ((BaseApplication) main.getApplication()).getImg());
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        open("13800000001");
        // clickAndWaitStarted consumes each started intent, so the four shortcuts' answers stay
        // apart.
        assertEquals(SettingActivity.class.getName(), clickAndWaitStarted(view(R.id.ivHead)));
        assertEquals(WeatherActivity.class.getName(), clickAndWaitStarted(view(R.id.layWeather)));
        assertEquals(DiscoveryActivity.class.getName(), clickAndWaitStarted(view(R.id.ivDis)));
        assertEquals(IntergralManagerActivity.class.getName(), clickAndWaitStarted(view(R.id.ivUserleavel)));
    }

    @Test
    public void gridComesBackAfterSwitchingTabs() {
        open("13800000001");
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The tab is left and shown twice, so the school fragment's view is rebuilt while a grid
        // request may still be answering.
        tabs.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // shown and left again before the functions asked for anew have come
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.setCurrentTab(0);
        // The grid must come back on the newest view, and its first slot still starts MsgActivity.
        AppTest.until("the grid again", () -> school.getView() != null && icon(0) != null && icon(0).getVisibility() == View.VISIBLE);
        assertEquals(MsgActivity.class.getName(), clickAndWaitStarted(icon(0)));
    }

    // ------------------------------------------------------------ rules and failures

    @Test
    public void withoutChildEveryFunctionSaysSo() {
        open("13800000003");
        // Without a child the replace button is gone, yet all 24 slots show.
        assertEquals(View.GONE, view(R.id.btnReplace).getVisibility());
        assertEquals(View.VISIBLE, icon(23).getVisibility());
        // Any function answers with a toast and starts nothing.
        icon(1).performClick();
        assertEquals("未绑定儿童，暂时无法使用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wrongSmsCodeDoesNotAuthorise() {
        open("13800000001");
        icon(4).performClick();
        AppTest.until("the authorisation dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvAddPhone) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        // Submitting an empty field is refused at once with a toast, so no wait is needed.
        sms.findViewById(R.id.btnCancel).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        sms.findViewById(R.id.btnConfirm).performClick();
        AppTest.until("the code sent", () -> ((TextView) sms.findViewById(R.id.tvHint)).getText().toString().contains("138****0001"));
        // The typed code is chosen to differ from the one sent: 222222 if the sent code is 111111,
        // otherwise 111111.
        String code = Backend.store().lastSms("13800000001");
        ((EditText) sms.findViewById(R.id.etCaptchas)).setText(code.equals("111111") ? "222222" : "111111");
        sms.findViewById(R.id.btnCancel).performClick();
        AppTest.until("the answer", () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code adds no video_bind row.
        assertTrue(Backend.store().rows("video_bind").isEmpty());
    }

    @Test
    public void videoCheckFailingSaysSo() {
        // After login the session id is replaced with one the login did not create, so the video
        // check's request fails.
        open("13800000001");
        ((BaseApplication) main.getApplication()).setSessionId("expired");
        icon(4).performClick();
        AppTest.until("the failure", () -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failure only shows a toast; no screen starts.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
