/*
 * Logs in, switches the main tab host to its second tab and taps the shop tile. It checks that the
 * shop's web view loads a login URL built from the account and password, then waits until the
 * backend records a read mark tagged zxsc for account 1001.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TabHost;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The shop, opened from its tile on the garden tab: a web page logged in as me. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void loadsTheShopAsMe() {
        MainActivity main = AppTest.login("13800000001", "123456");
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Runs the tab switch's fragment transaction now, so the tile's view exists before the
        // lookup.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.layTlg).performClick();
        StoreActivity store = AppTest.next(main, StoreActivity.class);
        // The URL carries the account and password exactly as they were typed at login.
        assertEquals("http://shop.app.example/mobile/index.php?act=act_login&usr=13800000001&pwd=123456",
                shadowOf((WebView) store.findViewById(R.id.webView)).getLastLoadedUrl());
        // The read mark is written asynchronously after the page opens, so the test polls the
        // store for it.
        AppTest.until("the shop's dot cleared", () -> Backend.store().find("read_mark", "tag", "zxsc") != null);
        assertEquals("1001", Backend.store().find("read_mark", "tag", "zxsc").getString("acc_id"));
    }
}
