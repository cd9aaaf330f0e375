/*
 * Checks the album preview screen, which shows a record's page in a WebView taken from its "url"
 * extra, and what it does when loading fails. The tests log in, open the screen with the term,
 * scheme and url extras, and read the WebView through its shadow. A load error is simulated by
 * calling the installed WebViewClient directly. The refresh view then trades visibility with the
 * WebView, and tapping it must install a new client and load the same URL again.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 预览相册: the growth record's own page (its scheme_url) in a WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordPhotoAlbumActivityTest {

    /**
     * The page passed as "url", expected as the last load; its path is also checked on the file
     * server.
     */
    private static final String URL = "http://imgres.service.example:8097/GW_RES/static/seed/scheme_9501.html";

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
    }

    /** Opened as the record's menu opens it: the record's page as "url". */
    private static GrowRecordPhotoAlbumActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrowRecordPhotoAlbumActivity.class)
                .putExtra("termId", "20002").putExtra("schemeId", "9501").putExtra("url", URL);
        return Robolectric.buildActivity(GrowRecordPhotoAlbumActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheRecordsPage() {
        GrowRecordPhotoAlbumActivity album = open();
        WebView web = (WebView) album.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // Confirms that the page itself is served, reusing the add-photo test's helper.
        assertEquals(200, GrowRecordPhotoAddActivityTest.served("seed/scheme_9501.html"));
    }

    @Test
    public void pageThatFailsShowsRefreshWhichReloads() {
        GrowRecordPhotoAlbumActivity album = open();
        WebView web = (WebView) album.findViewById(R.id.webView);
        // The error code -2 and the name-not-resolved description mimic a failed DNS lookup; the
        // screen should hide the WebView and show the refresh image.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", URL);
        View refresh = album.findViewById(R.id.ivError);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // The client in place after the failure is kept to show that refreshing replaces it rather
        // than reusing it.
        WebViewClient failed = shadowOf(web).getWebViewClient();
        refresh.performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());
        assertNotSame(failed, shadowOf(web).getWebViewClient());
        // After the refresh, the same record page is the last URL loaded.
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
    }
}
