/*
 * Builds the payment screen directly from its intent after a login and checks only its title text;
 * no payment is exercised.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 确认付款: a screen that nothing in the app starts (reached by intent only); it shows its title.
 */
@RunWith(RobolectricTestRunner.class)
public class PayZFBActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void showsItsTitle() {
        // Login comes first so the screen is created with a session present.
        AppTest.login("13800000001", "123456");
        PayZFBActivity pay = Robolectric.buildActivity(PayZFBActivity.class).setup().get();
        assertEquals("确认付款", ((TextView) pay.findViewById(R.id.tvTitle)).getText().toString());
    }
}
