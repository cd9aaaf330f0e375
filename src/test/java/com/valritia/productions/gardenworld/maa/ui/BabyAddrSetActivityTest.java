package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertTrue;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The baby's address: an empty page that nothing in the app starts, opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class BabyAddrSetActivityTest {

    @Test
    public void showsAndGoesBack() {
        BabyAddrSetActivity address = Robolectric.buildActivity(BabyAddrSetActivity.class).setup().get();
        Views.clickText(address, R.string.activity_babyaddrset_onBackBtn);
        assertTrue(address.isFinishing());
    }
}
