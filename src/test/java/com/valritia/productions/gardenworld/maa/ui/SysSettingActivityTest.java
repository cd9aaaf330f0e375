/*
 * Tests of the push settings screen, reached the way a user reaches it: the settings screen for an
 * account, then a tap on its setting row. Each tap is checked twice, against the tick icon it
 * shows or hides and against the value it writes to SharedPreferences. A new instance built at the
 * end shows that the screen reads its state back from those preferences rather than keeping it in
 * memory.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push settings, opened from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class SysSettingActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /**
     * AppTest.next returns the activity of the given class that the settings screen started after
     * the click.
     */
    private static SysSettingActivity push() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        settings.findViewById(R.id.setting).performClick();
        return AppTest.next(settings, SysSettingActivity.class);
    }

    private static String pref(String key) {
        // "" is the default for an absent key, so a result of "" means the key was never written.
        return new SharedPreferencesUtil(BaseApplication.getInstance()).getValue(key, "");
    }

    @Test
    public void soundAndNotificationsAreSwitchedOffAndStayOff() {
        SysSettingActivity push = push();
        CheckBox notification = (CheckBox) push.findViewById(R.id.cbNotification);
        assertTrue(notification.isChecked());
        assertEquals(View.VISIBLE, push.findViewById(R.id.ivVoice).getVisibility());

        // Tapping the voice label hides its tick and stores the string "false", not a boolean.
        Views.clickText(push, R.string.activity_syssetting_tvVoice);
        assertEquals(View.INVISIBLE, push.findViewById(R.id.ivVoice).getVisibility());
        assertEquals("false", pref("notificatevoice"));

        // Switching notifications off also hides the shake tick, because shake depends on
        // notifications.
        notification.performClick();
        assertEquals(View.INVISIBLE, push.findViewById(R.id.ivShake).getVisibility());
        assertEquals("false", pref("notification"));
        // With notifications off, tapping shake neither shows its tick nor writes notificateshake,
        // which stays at the "" default.
        Views.clickText(push, R.string.activity_syssetting_tvShake);
        assertEquals(View.INVISIBLE, push.findViewById(R.id.ivShake).getVisibility());
        assertEquals("", pref("notificateshake"));

        // A fresh instance reads the preferences written above: notifications unchecked and the
        // voice tick still hidden.
        SysSettingActivity again = Robolectric.buildActivity(SysSettingActivity.class).setup().get();
        assertTrue(!((CheckBox) again.findViewById(R.id.cbNotification)).isChecked());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.ivVoice).getVisibility());
    }
}
