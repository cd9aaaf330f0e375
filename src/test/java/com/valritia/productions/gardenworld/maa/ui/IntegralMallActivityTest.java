/*
 * Opens the points mall from settings and waits until the web view has been given a URL, which
 * happens after a server reply. It then checks that the URL carries the account, its password and
 * its 120 points. When the session table is cleared before the tap, the screen shows the
 * session-ended toast and no URL is loaded.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The points mall, opened from the settings menu: a web page given my points. */
@RunWith(RobolectricTestRunner.class)
public class IntegralMallActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void loadsTheMallWithMyPoints() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        settings.findViewById(R.id.mypoint).performClick();
        IntegralMallActivity mall = AppTest.next(settings, IntegralMallActivity.class);
        WebView web = (WebView) mall.findViewById(R.id.webview);
        // The URL is set only after the points request returns, so it is polled.
        AppTest.until("the mall page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://shop.points-mall.example/mobile/exchange.php?usr=13800000001&pwd=123456&point=120",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anEndedSessionShowsTheFailure() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        // The sessions are cleared after settings has opened, so only the points request meets the
        // ended session.
        Backend.store().rows("session").clear();
        settings.findViewById(R.id.mypoint).performClick();
        IntegralMallActivity mall = AppTest.next(settings, IntegralMallActivity.class);
        AppTest.until("the failure", () -> AppTest.toasted(mall, "登录已失效，请重新登录"));
        // A null URL means the web view was never asked to load anything.
        assertEquals(null, shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
