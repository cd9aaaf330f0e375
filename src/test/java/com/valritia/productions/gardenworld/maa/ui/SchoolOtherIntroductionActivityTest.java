/*
 * Tests the web-page introduction opened from the school tab's function grid. The page loads the
 * seeded panorama address into a WebView, and the tests read the last URL that Robolectric's
 * WebView shadow recorded. The tests cover showing the panorama, sharing it, a school with no
 * panorama, and back.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

/** The kindergarten's introduction as a web page (its panorama), function 1010 of the school tab. */
@RunWith(RobolectricTestRunner.class)
public class SchoolOtherIntroductionActivityTest {

    /**
     * This is the panorama address of the seeded nursery, in its overallview field.
     */
    private static final String PANORAMA = "http://res.service.example:8097/GW_RES/static/seed/panorama.html";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Logs in and opens the introduction from the school tab (the ninth function of nursery 2001). */
    private static SchoolOtherIntroductionActivity introduction() {
        MainActivity main = AppTest.login("13800000001", "123456");
        // Index 8 is the ninth function of the seeded nursery.
        LibraryAndVideoScreens.openFunction(main, 8);
        return AppTest.next(main, SchoolOtherIntroductionActivity.class);
    }

    private static WebView page(SchoolOtherIntroductionActivity intro) {
        return (WebView) intro.findViewById(R.id.webview);
    }

    @Test
    public void showsThePanoramaOfTheSchool() {
        SchoolOtherIntroductionActivity intro = introduction();
        assertEquals("校园介绍", text(intro, R.id.tvTitle));
        // The URL is loaded asynchronously after the screen opens, so the test waits for it.
        AppTest.until("the panorama", () -> PANORAMA.equals(shadowOf(page(intro)).getLastLoadedUrl()));
    }

    @Test
    public void shareSharesThePanorama() {
        SchoolOtherIntroductionActivity intro = introduction();
        // The share is tapped only after the page has loaded, so the shared message carries the
        // panorama address.
        AppTest.until("the panorama", () -> PANORAMA.equals(shadowOf(page(intro)).getLastLoadedUrl()));
        intro.findViewById(R.id.mail_new).performClick();
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("OnekeyShare");
        // The shared title is the introduction's, not the screen's own title.
        assertEquals("share stand-in: 园区介绍 " + PANORAMA, shared.get(shared.size() - 1).msg);
    }

    @Test
    public void aSchoolWithoutPanoramaShowsNoPage() {
        // An empty overallview leaves the screen with no address to load.
        Backend.store().find("nursery", "nursery_id", "2001").put("overallview", "");
        SchoolOtherIntroductionActivity intro = introduction();
        // Pending work runs first, so a null URL means no load was made, not one still on its way.
        LibraryAndVideoScreens.settle();
        assertNull(shadowOf(page(intro)).getLastLoadedUrl());
    }

    @Test
    public void backLeavesThePage() {
        SchoolOtherIntroductionActivity intro = introduction();
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
        // After back, the last loaded URL is the empty string, so leaving clears the page.
        assertEquals("", shadowOf(page(intro)).getLastLoadedUrl());
    }
}
