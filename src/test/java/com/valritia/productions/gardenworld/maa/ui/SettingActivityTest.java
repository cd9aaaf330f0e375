/*
 * Opens the settings screen by logging in and tapping the head picture, then checks where each row
 * leads, the image-cache clearing, the update check and the logout sheet. opened() clicks a row
 * and reads the next started activity from the shadow, returning null when nothing started; that
 * is how the unbound-child case is detected. The logout tests find the sheet as the application's
 * latest popup window, then compare the backend's session rows and the application's session state
 * before and after the button is pressed.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The settings menu, opened from the head picture of the school tab: its rows, the image cache,
 * the update check and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Logs in and taps the head picture of the school tab, as its user does. */
    static SettingActivity settings(String phone) {
        MainActivity main = AppTest.login(phone, "123456");
        main.findViewById(R.id.ivHead).performClick();
        return AppTest.next(main, SettingActivity.class);
    }

    /** The popup the screen showed last (the logout sheet). */
    static PopupWindow popup() {
        // This returns the latest popup the application shadow recorded, so it has to be called
        // right after the click that shows the sheet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String opened(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so when rows are
        // clicked one after another each call sees only what its own click started.
        Intent started = shadowOf(settings).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingActivity settings = settings("13800000001");
        assertEquals(PersonInfoActivity.class.getName(), opened(settings, R.id.personalinfo));
        assertEquals(ChildListActivity.class.getName(), opened(settings, R.id.childinfo));
        assertEquals(IntergralManagerActivity.class.getName(), opened(settings, R.id.myInteger));
        assertEquals(IntegralMallActivity.class.getName(), opened(settings, R.id.mypoint));
        assertEquals(ChangePasswordActivity.class.getName(), opened(settings, R.id.changepassword));
        assertEquals(MyOtherparentActivity.class.getName(), opened(settings, R.id.addOtherparent));
        assertEquals(SysSettingActivity.class.getName(), opened(settings, R.id.setting));
        assertEquals(FeedbackActivity.class.getName(), opened(settings, R.id.feedback));
        assertEquals(AboutActivity.class.getName(), opened(settings, R.id.aboutus));
        assertEquals(HelpActivity.class.getName(), opened(settings, R.id.help));
    }

    @Test
    public void clearEmptiesTheImageCache() {
        SettingActivity settings = settings("13800000001");
        // A small bitmap goes into the loader's memory cache first, so the null read after the
        // click shows the cache was emptied rather than empty from the start.
        ImageLoader.getInstance().getMemoryCache().put("cached", Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
        settings.findViewById(R.id.clear).performClick();
        assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());
        assertNull(ImageLoader.getInstance().getMemoryCache().get("cached"));
    }

    @Test
    public void updateSaysThisIsTheLatestVersion() {
        SettingActivity settings = settings("13800000001");
        // Resetting leaves only the toasts raised after this point for the wait to match.
        ShadowToast.reset();
        settings.findViewById(R.id.update).performClick();
        AppTest.until("the update answer", () -> "您当前使用的已是最新版本，无需升级！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        SettingActivity settings = settings("13800000001");
        BaseApplication app = BaseApplication.getInstance();
        String session = app.getSessionId();
        // The session row exists before logout, so its absence at the end comes from the exit.
        assertNotNull(Backend.store().find("session", "s_id", session));

        settings.findViewById(R.id.personal_exit).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // The exit button must both close the sheet and start the logout.
        popup.getContentView().findViewById(R.id.btn_exit).performClick();
        assertTrue(!popup.isShowing());

        // Login must open and the settings screen finish, and the backend session row must be gone
        // along with the application's login state.
        AppTest.next(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.store().find("session", "s_id", session));
        assertEquals("", app.getSessionId());
        assertTrue(!app.getIsLogin());
    }

    @Test
    public void cancelKeepsTheSession() {
        SettingActivity settings = settings("13800000001");
        settings.findViewById(R.id.personal_exit).performClick();
        PopupWindow popup = popup();
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertTrue(!popup.isShowing());
        // Null means that cancelling started no other screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNotNull(Backend.store().find("session", "s_id", BaseApplication.getInstance().getSessionId()));
    }

    @Test
    public void logoutOfAnEndedSessionStillOpensLogin() {
        SettingActivity settings = settings("13800000001");
        // Every backend session is cleared, so the logout request names a session the backend no
        // longer has, yet the client must still drop its own session and go to login.
        Backend.store().rows("session").clear();
        settings.findViewById(R.id.personal_exit).performClick();
        popup().getContentView().findViewById(R.id.btn_exit).performClick();
        AppTest.next(settings, LoginActivity.class);
        assertEquals("", BaseApplication.getInstance().getSessionId());
    }

    @Test
    public void childRowsNeedABoundChild() {
        // This account has no bound child, so both child-dependent rows start nothing and show a
        // toast instead.
        SettingActivity settings = settings("13800000003");
        assertNull(opened(settings, R.id.childinfo));
        assertEquals("未绑定宝宝", ShadowToast.getTextOfLatestToast());
        // Reset between the two rows so the second check cannot pass on the toast from the first
        // row.
        ShadowToast.reset();
        assertNull(opened(settings, R.id.addOtherparent));
        assertEquals("未绑定宝宝", ShadowToast.getTextOfLatestToast());
    }
}
