/*
 * Tests the kindergarten introduction screen, with its photo carousel and share button.
 * introduction() logs in, builds the screen with no extras, and waits until either the main layout
 * or the error layout shows. That lets the same helper serve both the found and not-found cases.
 * The controller is kept so tearDown can take the screen through pause, stop and destroy. The
 * tests also check that the school's notice on the main screen starts this activity.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

/**
 * The kindergarten's introduction with its photo carousel (adapter.ViewPagerAdapter03) and share,
 * opened by the school's notice of function 1010 on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolIntroductionActivityTest {

    /**
     * This is null for tests that do not open the screen through introduction().
     */
    private ActivityController<SchoolIntroductionActivity> controller;

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The carousel's timer stops with the screen. */
    @After
    public void tearDown() {
        // The notice test never builds this screen itself, so the controller can be null here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The introduction as the main screen opens it (no extras), for the parent of 小明. */
    private SchoolIntroductionActivity introduction() {
        AppTest.login("13800000001", "123456");
        controller = Robolectric.buildActivity(SchoolIntroductionActivity.class).setup();
        SchoolIntroductionActivity intro = controller.get();
        // Both outcomes end the wait, so a missing school does not time out.
        AppTest.until("the school", () -> intro.findViewById(R.id.layMain).getVisibility() == View.VISIBLE
                || intro.findViewById(R.id.layError).getVisibility() == View.VISIBLE);
        return intro;
    }

    @Test
    public void theSchoolsNoticeOpensIt() {
        // A notice with funcId 1010 is seeded so that the main screen pops it up after login.
        Backend.store().insert("appnotice", JSONObject.parseObject("{\"id\": \"7002\", \"type\": \"maa\", \"funcId\": \"1010\", "
                + "\"img\": \"http://imgres.service.example:8097/GW_RES/static/seed/notice.png\", \"title\": \"欢迎参观\"}"));
        MainActivity main = AppTest.login("13800000001", "123456");
        PopupWindow notice = AppTest.schoolNotice(main);
        // Tapping the notice image should start the introduction, as the started intent's
        // component shows.
        notice.getContentView().findViewById(R.id.image).performClick();
        assertEquals(SchoolIntroductionActivity.class.getName(), LibraryAndVideoScreens.started(main).getComponent().getClassName());
    }

    @Test
    public void showsTheSchoolAndItsPhotos() {
        SchoolIntroductionActivity intro = introduction();
        assertEquals("园区介绍", text(intro, R.id.tvTitle));
        assertEquals("阳光幼儿园", text(intro, R.id.sch_name));
        assertEquals("阳光幼儿园创办于2008年，现有12个班级，以游戏和阅读为特色。", text(intro, R.id.sch_info_text));
        // The seeded school has three photos, so the carousel adapter has three pages.
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.vpSchoolImg)).getAdapter().getCount());
    }

    @Test
    public void shareSharesTheSchoolsPage() {
        SchoolIntroductionActivity intro = introduction();
        intro.findViewById(R.id.mail_new).performClick();
        // The share call is logged under this tag, and only the last entry is checked, in case
        // earlier shares were logged. The message carries the title and the school's page, with
        // the school's id as the ouid parameter.
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("OnekeyShare");
        assertEquals("share stand-in: 园区介绍 http://www.service.example:8091/static/html/md/schoolnote/index.html?ouid=2001",
                shared.get(shared.size() - 1).msg);
    }

    @Test
    public void aSchoolNotFoundShowsSo() {
        // The seeded school row is removed, so the lookup for the logged-in parent's school finds
        // nothing.
        Backend.store().rows("nursery").removeIf(school -> "2001".equals(school.getString("nursery_id")));
        SchoolIntroductionActivity intro = introduction();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.layError).getVisibility());
        // The error image's background must come from the nofind drawable.
        assertEquals(R.drawable.nofind, shadowOf(intro.findViewById(R.id.ivError).getBackground()).getCreatedFromResId());
    }
}
