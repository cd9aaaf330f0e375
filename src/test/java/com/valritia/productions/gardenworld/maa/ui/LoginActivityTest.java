/*
 * Robolectric tests of the login screen, run against the in-process Backend store that setUp
 * prepares through AppTest.backend() before each test. Tests either log in through AppTest.login
 * or build a LoginActivity, type into its fields and tap login (loginWith). Each test then checks
 * two things: the application state kept by BaseApplication, and the rows the server side holds,
 * mainly the "session" table. Remembered accounts are read through the popup that openUserlist
 * opens, taken from the screen's private userListView field. After each test,
 * MainActivityTest.leaveMainScreen runs, whether or not the test reached the main screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.DBManager;
import com.valritia.productions.gardenworld.maa.entity.UserEntity;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.fragment.MainActivityTest;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** The login screen: logging in, the remembered accounts, and what it says when it can't log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // The accounts, children and messages asserted below are expected to be present after this
        // call, for example 13800000001 with password 123456 and nickname 小明妈妈.
        AppTest.backend();
    }

    @After
    public void tearDown() {
        MainActivityTest.leaveMainScreen();
    }

    @Test
    public void loginKeepsSessionUserAndChildren() {
        MainActivity main = AppTest.login("13800000001", "123456");

        BaseApplication app = BaseApplication.getInstance();
        // The session id the app holds must name a row in the server's "session" table, and that
        // row must belong to account 1001, the one just logged in.
        JSONObject session = Backend.store().find("session", "s_id", app.getSessionId());
        assertEquals("1001", session.getString("acc_id"));
        assertEquals("1001", app.getUseraccount());
        assertEquals("小明妈妈", app.getUsernickname());
        // The logged-in account has two children; the current child is expected to be 5001 (小明)
        // with gc id 3001.
        assertEquals(2, app.getChildList().size());
        assertEquals("5001", BaseApplication.getCurrentChild().getId());
        assertEquals("小明", BaseApplication.getCurrentChild().getName());
        assertEquals("3001", BaseApplication.getCurrentChild().getGcId());
        assertTrue(app.getIsLogin());
        // Still on the main screen: the login did not bounce back or close it.
        assertFalse(main.isFinishing());
    }

    @Test
    public void savedLoginStartsAtTheMainScreen() {
        AppTest.login("13800000001", "123456");
        // The main screen is left after a real login, so the splash below can only skip the login
        // screen because of what that login saved.
        MainActivityTest.leaveMainScreen();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A freshly built splash must move on to MainActivity, not to the login screen.
        AppTest.next(splash, MainActivity.class);
    }

    @Test
    public void rememberedAccountIsOfferedAndRemovable() {
        AppTest.login("13800000001", "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clears the account field first, so the values checked after picking a row come from the
        // remembered account rather than from text the screen filled in itself.
        login.findViewById(R.id.ivRemove).performClick();
        assertEquals("", text(login, R.id.loginaccount));

        ListView list = openUserlist(login);
        // Only the one account logged in above is remembered.
        assertEquals(1, list.getChildCount());
        assertEquals("13800000001", ((TextView) list.getChildAt(0).findViewById(R.id.tvUserno)).getText().toString());
        list.getChildAt(0).performClick();
        // Runs the work the click posted to the main looper, so the fields are filled before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000001", text(login, R.id.loginaccount));
        assertEquals("123456", text(login, R.id.loginpassword));

        list = openUserlist(login);
        // The remove icon inside the row deletes the remembered account; the adapter becomes empty
        // and so does the DBManager user list.
        list.getChildAt(0).findViewById(R.id.ivRemove).performClick();
        assertEquals(0, list.getAdapter().getCount());
        DBManager db = new DBManager(login);
        assertTrue(db.queryUserList().isEmpty());
        db.closeDB();
    }

    @Test
    public void accountLoggedInWithoutRememberComesBackUnticked() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One tap unticks the remember checkbox for this login, as the final check of the test
        // expects.
        first.findViewById(R.id.isrember).performClick();
        ((EditText) first.findViewById(R.id.loginaccount)).setText("13800000002");
        ((EditText) first.findViewById(R.id.loginpassword)).setText("123456");
        first.findViewById(R.id.login).performClick();
        AppTest.next(first, MainActivity.class);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckBox isRember = (CheckBox) login.findViewById(R.id.isrember);
        // The account is offered in the list even though it was logged in without remember.
        openUserlist(login).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000002", text(login, R.id.loginaccount));
        // Picking the account restores its saved remember setting, which here is unticked.
        assertFalse(isRember.isChecked());
    }

    @Test
    public void loggingInUntickedForgetsTheRememberedPassword() {
        AppTest.login("13800000001", "123456");
        MainActivityTest.leaveMainScreen();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The fields are not typed in; login relies on what the screen fills in from the
        // remembered account, with remember now unticked.
        again.findViewById(R.id.isrember).performClick();
        again.findViewById(R.id.login).performClick();
        AppTest.next(again, MainActivity.class);
        MainActivityTest.leaveMainScreen();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        openUserlist(login).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000001", text(login, R.id.loginaccount));
        // The account is still offered, but its password is no longer saved.
        assertEquals("", text(login, R.id.loginpassword));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = loginWith("13800000001", "654321");
        // The server's reply arrives asynchronously, so the test polls until the toast shows its
        // message.
        AppTest.until("the server's answer", () -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A failed login must not leave a session on the server, must not mark the app as logged
        // in, and must not start another screen.
        assertTrue(Backend.store().rows("session").isEmpty());
        assertFalse(BaseApplication.getInstance().getIsLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownPhoneShowsServerMessage() {
        loginWith("13812345678", "123456");
        AppTest.until("the server's answer", () -> "该账号不存在，请先注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该账号不存在，请先注册", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.store().rows("session").isEmpty());
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        // The empty-field checks happen before any request, so each toast is read right after the
        // click, without waiting. Each of the three cases has its own message.
        loginWith("", "");
        assertEquals("请输入用户名与密码！", ShadowToast.getTextOfLatestToast());
        loginWith("", "123456");
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        loginWith("13800000001", "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a fresh login screen on each call, fills it in and taps login, then returns without
     * waiting, so each caller decides what to wait for.
     */
    private static LoginActivity loginWith(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginaccount)).setText(account);
        ((EditText) login.findViewById(R.id.loginpassword)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Taps the arrow beside the account field; returns the list of the popup it opens, laid out. */
    private static ListView openUserlist(LoginActivity login) {
        login.findViewById(R.id.ivMore).performClick();
        // Lets the popup open before the reflective lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        // the screen's own list (a late answer of an earlier test's screen may show a popup too)
        PopupWindow popup = ReflectionHelpers.getField(login, "userListView");
        // Fails here if the arrow did not open the list.
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.lvUserList);
    }

    private static String text(LoginActivity login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }
}
