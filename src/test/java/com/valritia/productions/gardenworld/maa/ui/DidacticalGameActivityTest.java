/*
 * Checks the teaching menu, which setUp prepares by logging in before any test builds the activity
 * directly with Robolectric. Each of the three entries is clicked in turn, and the class of the
 * activity it starts is compared by name.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The teaching menu (games, songs, drawings). Nothing in the app starts it: it is reached by intent only.
 */
@RunWith(RobolectricTestRunner.class)
public class DidacticalGameActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
    }

    @Test
    public void eachEntryOpensItsScreen() {
        DidacticalGameActivity menu = Robolectric.buildActivity(DidacticalGameActivity.class).setup().get();
        assertEquals("教学游戏", ContentScreens.text(menu, R.id.tvTitle));

        menu.findViewById(R.id.game).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each check sees only
        // the intent from the click just before it.
        assertEquals(DidacticalGameGameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.game1).performClick();
        assertEquals(DidacticalSongActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.game2).performClick();
        assertEquals(DidacticalOtherPictureActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
