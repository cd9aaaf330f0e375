/*
 * Builds the picture screen with no intent and presses its buttons, found through their string
 * resources. One next moves from picture 0 to 1, and two prevs go back past the first picture to
 * the last of four. The auto button starts flipping, and a next pressed afterwards both stops it
 * and wraps from 3 to 0.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterViewFlipper;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Four pictures with a caption, turned by hand or by themselves: nothing in the app starts it, so it is opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class ImageDtlActivityTest {

    @Test
    public void thePicturesTurnByHandAndByThemselves() {
        ImageDtlActivity pictures = Robolectric.buildActivity(ImageDtlActivity.class).setup().get();
        AdapterViewFlipper flipper = (AdapterViewFlipper) pictures.findViewById(R.id.flipper);
        assertEquals(4, flipper.getAdapter().getCount());
        // Only a non-empty caption is required, so its wording can change without breaking the
        // test.
        assertTrue(((TextView) pictures.findViewById(R.id.image_text)).getText().length() > 0);

        Views.clickText(pictures, R.string.activity_imagedtl_next);
        assertEquals(1, flipper.getDisplayedChild());
        Views.clickText(pictures, R.string.activity_imagedtl_prev);
        Views.clickText(pictures, R.string.activity_imagedtl_prev);
        // Worked example: 1 goes to 0, then the second prev wraps to 3, the last of four pictures.
        assertEquals(3, flipper.getDisplayedChild());

        Views.clickText(pictures, R.string.activity_imagedtl_auto);
        assertTrue(flipper.isFlipping());
        Views.clickText(pictures, R.string.activity_imagedtl_next);
        // From 3 the next wraps to 0, and pressing it also turns automatic flipping off.
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(!flipper.isFlipping());
    }
}
