/*
 * Runs the whole start path against the test backend. The splash screen starts nothing during
 * setup, then hands over to the login screen and finishes itself. Logging in as 13800000001 with
 * password 123456 opens the main screen on its first tab, with the TAB_SCHOOL_02 fragment added.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the launcher, the login screen it hands over to, and the main screen. This is the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startFromLauncherToMainScreen() {
        AppTest.backend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started during setup; the handover comes later, and AppTest.next is used to
        // pick it up afterwards.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        LoginActivity login = AppTest.next(splash, LoginActivity.class);
        // The splash screen finishes itself, so going back from login does not return to it.
        assertTrue(splash.isFinishing());
        ((EditText) login.findViewById(R.id.loginaccount)).setText("13800000001");
        ((EditText) login.findViewById(R.id.loginpassword)).setText("123456");
        login.findViewById(R.id.login).performClick();

        MainActivity main = AppTest.next(login, MainActivity.class);
        // The tagged fragment is present only once the main screen has built its tabs; the current
        // tab index 0 is the first one.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02"));
        assertEquals(0, ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
