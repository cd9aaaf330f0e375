/*
 * Puts the settings fragment into the main screen's tab container after a login and checks its
 * behaviour. It must show the level the server gives, start its own screen for each row, and only
 * toast for one row. Logging out through its confirm pop-up must end the session both on the
 * backend and in the application. personal() adds the fragment and returns its view, and opened()
 * clicks a row and reads what that click started.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.AboutActivity;
import com.valritia.productions.gardenworld.maa.ui.ChangePasswordActivity;
import com.valritia.productions.gardenworld.maa.ui.ChildListActivity;
import com.valritia.productions.gardenworld.maa.ui.FeedbackActivity;
import com.valritia.productions.gardenworld.maa.ui.HelpActivity;
import com.valritia.productions.gardenworld.maa.ui.LoginActivity;
import com.valritia.productions.gardenworld.maa.ui.PersonInfoActivity;
import com.valritia.productions.gardenworld.maa.ui.SysSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The settings menu as a tab of the main screen. The main screen adds only the school and garden
 * tabs, so the test adds this fragment to it as a tab would.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private static View personal(MainActivity main) {
        PersonalFragment fragment = new PersonalFragment();
        // The fragment goes into the same container, under a tag, as the tabs do.
        // executePendingTransactions runs the commit at once, so getView is not null on return.
        main.getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, fragment, "TAB_PERSONAL").commit();
        main.getSupportFragmentManager().executePendingTransactions();
        return fragment.getView();
    }

    private static String opened(MainActivity main, View personal, int row) {
        personal.findViewById(row).performClick();
        // Each call takes the next started intent off the shadow's queue, so rows checked one
        // after another don't see each other's screens. Null means the click started nothing.
        Intent started = shadowOf(main).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void showsTheLevelAndEachRowOpensItsScreen() {
        MainActivity main = AppTest.login("13800000001", "123456");
        View personal = personal(main);
        // The level comes from a request, so the test waits for it rather than reading the text at
        // once.
        AppTest.until("the level", () -> "3".equals(((TextView) personal.findViewById(R.id.userleavel)).getText().toString()));
        assertEquals(PersonInfoActivity.class.getName(), opened(main, personal, R.id.personalinfo));
        assertEquals(ChildListActivity.class.getName(), opened(main, personal, R.id.childinfo));
        assertEquals(ChangePasswordActivity.class.getName(), opened(main, personal, R.id.changepassword));
        assertEquals(SysSettingActivity.class.getName(), opened(main, personal, R.id.setting));
        assertEquals(FeedbackActivity.class.getName(), opened(main, personal, R.id.feedback));
        assertEquals(AboutActivity.class.getName(), opened(main, personal, R.id.aboutus));
        assertEquals(HelpActivity.class.getName(), opened(main, personal, R.id.help));
        // This row starts no screen; it only shows the toast checked next.
        assertNull(opened(main, personal, R.id.apps));
        assertEquals("功能完善中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        MainActivity main = AppTest.login("13800000001", "123456");
        // The session id is kept before logging out so the backend's session row can be looked up
        // afterwards.
        String session = BaseApplication.getInstance().getSessionId();
        View personal = personal(main);
        personal.findViewById(R.id.personal_exit).performClick();
        // The exit row opens a pop-up window, and the logout happens only on that window's confirm
        // button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_exit).performClick();
        AppTest.next(main, LoginActivity.class);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        // Logout is checked on both sides: the backend store and the application object.
        assertNull(Backend.store().find("session", "s_id", session));
        assertEquals("", BaseApplication.getInstance().getSessionId());
    }
}
