/*
 * Drives the older personal centre menu in Robolectric, against the backend that AppTest.backend()
 * seeds before each test. Each test builds the activity directly from its class and clicks one
 * row. The test then reads the next started intent or the latest toast, so row routing, the logout
 * confirmation and the behaviour without a login are checked without passing through the main
 * screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The older personal centre menu. Nothing in the app starts it: it is opened by its intent, after a
 * login as the app would have it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /**
     * Returns the class name of the activity the click started, or null when the row started none.
     * getNextStartedActivity takes the intent off Robolectric's queue, so each later call sees
     * only the intent from its own click.
     */
    private static String opened(PersonalActivity personal, int row) {
        personal.findViewById(row).performClick();
        Intent started = shadowOf(personal).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreen() {
        AppTest.login("13800000001", "123456");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals(PersonInfoActivity.class.getName(), opened(personal, R.id.personalinfo));
        assertEquals(ChildListActivity.class.getName(), opened(personal, R.id.childinfo));
        assertEquals(ChangePasswordActivity.class.getName(), opened(personal, R.id.changepassword));
        assertEquals(SysSettingActivity.class.getName(), opened(personal, R.id.setting));
        assertEquals(FeedbackActivity.class.getName(), opened(personal, R.id.feedback));
        assertEquals(HelpActivity.class.getName(), opened(personal, R.id.help));
        // About us starts no activity; it only shows the toast that the next assertion reads.
        assertNull(opened(personal, R.id.aboutus));
        assertEquals("功能完善中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        AppTest.login("13800000001", "123456");
        String session = BaseApplication.getInstance().getSessionId();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.personal_exit).performClick();
        // The exit confirmation is a popup window that SettingActivityTest's helper finds; its
        // btn_exit button performs the logout.
        SettingActivityTest.popup().getContentView().findViewById(R.id.btn_exit).performClick();
        AppTest.next(personal, LoginActivity.class);
        assertTrue(personal.isFinishing());
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        // The session id captured before logout must be gone from the backend's session table and
        // must be blank in the application.
        assertNull(Backend.store().find("session", "s_id", session));
        assertEquals("", BaseApplication.getInstance().getSessionId());
    }

    @Test
    public void withoutLoginTheRowsLeadToLogin() {
        // No AppTest.login call is made here, so the activity runs without a session.
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), opened(personal, R.id.personalinfo));
        // The child row opens nothing, not even login; it only toasts.
        assertNull(opened(personal, R.id.childinfo));
        assertEquals("请登陆后查看绑定信息", ShadowToast.getTextOfLatestToast());
    }
}
