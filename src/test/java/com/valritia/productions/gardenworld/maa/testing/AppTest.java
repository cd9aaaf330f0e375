package com.valritia.productions.gardenworld.maa.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.ui.LoginActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * What the tests share: the backend stand-in, waiting for the app's requests, and following the app
 * from one screen to the next as it starts them.
 */
public final class AppTest {

    private AppTest() {
    }

    /** The backend stand-in, up and back to its seed data. */
    public static void backend() {
        Backend.start();
        Backend.store().reset();
    }

    /**
     * Runs the main looper, its clock going on with the wait, until the condition holds: the app's
     * requests answer on other threads, and its timers fire on the looper's clock.
     */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (AssertionError | RuntimeException notYet) {
                // a list in the middle of reloading: look again
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the screen that the activity starts next, and creates it with the intent it was given. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        final Intent[] started = new Intent[1];
        until(cls.getSimpleName() + " to be started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** Logs in on the real login screen, as its user does, and returns the main screen it opens. */
    public static MainActivity login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginaccount)).setText(account);
        ((EditText) login.findViewById(R.id.loginpassword)).setText(password);
        login.findViewById(R.id.login).performClick();
        MainActivity main = next(login, MainActivity.class);
        assertNotNull(main);
        return main;
    }

    /** Waits for the school tab's notice popup, its own (a late answer of an earlier test's screen may show another). */
    public static PopupWindow schoolNotice(MainActivity main) {
        Fragment school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02");
        until("the school notice", () -> ReflectionHelpers.getField(school, "windows") != null
                && ReflectionHelpers.<PopupWindow>getField(school, "windows").isShowing());
        return ReflectionHelpers.getField(school, "windows");
    }

    /** Whether the screen itself showed a toast with the text (another screen's late answer may show the same text). */
    public static boolean toasted(Activity screen, String text) {
        return shadowOf(screen.getApplication()).getShownToasts().stream().anyMatch(toast -> ReflectionHelpers.getField(toast, "mContext") == screen
                && text.equals(ReflectionHelpers.getField(shadowOf(toast), "text")));
    }
}
