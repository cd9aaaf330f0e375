/*
 * Drives the about screen under Robolectric against the test backend. One test reaches it through
 * the settings screen as a parent whose children attend nurseries, then checks the service phone,
 * web address, nursery names and version text. The other builds it directly for an account with no
 * bound child and expects a toast and an empty phone field.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** About us, opened from the settings menu: my children's nurseries and their service line. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        // Sets up the backend before every test; both tests depend on it answering the screen's
        // requests.
        AppTest.backend();
    }

    @Test
    public void showsTheNurseriesAndTheServiceLine() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        settings.findViewById(R.id.aboutus).performClick();
        AboutActivity about = AppTest.next(settings, AboutActivity.class);
        // The fields are filled from an asynchronous answer, so the test polls until the phone
        // text has its prefix before asserting exact values.
        AppTest.until("the service line", () -> PersonInfoActivityTest.text(about, R.id.tvPhone).startsWith("客服电话"));
        assertEquals("客服电话：\t010-88880001", PersonInfoActivityTest.text(about, R.id.tvPhone));
        assertEquals("公司网址：\thttp://www.service.example:8091/", PersonInfoActivityTest.text(about, R.id.tvWeb));
        String nurseries = PersonInfoActivityTest.text(about, R.id.tvNurseryname);
        assertTrue(nurseries, nurseries.contains("阳光幼儿园") && nurseries.contains("星星幼儿园"));
        assertEquals("1.0.0", PersonInfoActivityTest.text(about, R.id.tvVersionName));
    }

    @Test
    public void withoutAChildThereIsNothingToShow() {
        AppTest.login("13800000003", "123456");
        // Built directly rather than through settings, because the account logged in just above
        // has no bound child and the screen toasts as it starts.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("您暂时没有绑定宝宝", ShadowToast.getTextOfLatestToast());
        assertEquals("", PersonInfoActivityTest.text(about, R.id.tvPhone));
    }
}
