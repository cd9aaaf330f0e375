package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The comments page of a video tape. Nothing in the app starts it (it is opened by its intent, logged
 * in), and it asks the server nothing: back hands the caller whether a like was given.
 */
@RunWith(RobolectricTestRunner.class)
public class VideotapeShowActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
    }

    @Test
    public void backTellsTheCallerNoLikeWasGiven() {
        VideotapeShowActivity page = Robolectric.buildActivity(VideotapeShowActivity.class).setup().get();
        page.onBackBtn(null);

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertFalse(shadowOf(page).getResultIntent().getBooleanExtra("isPraise", true));
    }
}
