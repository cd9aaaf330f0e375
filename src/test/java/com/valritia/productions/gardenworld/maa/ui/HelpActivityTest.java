/*
 * Opens help from the settings screen of a seeded account, checks that the web view was given the
 * same address its label shows, and that the back image closes the screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help, opened from the settings menu: a web page. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void loadsTheHelpPage() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        settings.findViewById(R.id.help).performClick();
        HelpActivity help = AppTest.next(settings, HelpActivity.class);
        // The shadow reports the last URL handed to the web view, which shows what the screen
        // asked to load.
        assertEquals("http://www.baidu.com", shadowOf((WebView) help.findViewById(R.id.websitexml)).getLastLoadedUrl());
        assertEquals("http://www.baidu.com", PersonInfoActivityTest.text(help, R.id.urlxml));
        help.findViewById(R.id.imageView1).performClick();
        // isFinishing turns true once finish() has been called, which is how the back tap is
        // checked.
        assertTrue(help.isFinishing());
    }
}
