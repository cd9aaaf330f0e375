/*
 * Drives the main screen under Robolectric after a login made through AppTest. It checks which tab
 * opens first for an account with a child and for one without, how clicking the tabs swaps the
 * fragments and the tab icons, that login makes the storage folders, and that two back presses
 * move the task back. Each test starts from AppTest's backend setup. After each test,
 * leaveMainScreen pauses and stops whatever main screen the test reached, then takes its window
 * away.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabHost;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.io.File;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its two tabs, the storage folders it makes, and leaving it by back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @After
    public void tearDown() {
        // Runs after every test, a failed one included, so a main screen left running never
        // carries over.
        leaveMainScreen();
    }

    /**
     * Leaves the main screen that a test reached, as leaving the app does: stopped, its window gone.
     * Its tabs' banner timers run until it stops, and would reach the next test's start.
     */
    public static void leaveMainScreen() {
        Activity main = AppManager.getInstance().getMainActivity();
        // A test that never got past login has no main screen registered, and then there is
        // nothing to stop.
        if (main == null) {
            return;
        }
        // Unregistered first, so once this returns AppManager holds no main screen for the next
        // test's login.
        AppManager.getInstance().setMainActivity(null);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause comes before stop, the order the platform follows when an activity leaves the
        // screen.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        // Removing the decor view takes the activity's window out of the window manager at once.
        main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
    }

    @Test
    public void tabsSwitchBetweenSchoolAndGarden() {
        MainActivity main = AppTest.login("13800000001", "123456");
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(0, tabs.getCurrentTab());
        // Tab 0 is the school tab. The garden fragment is not created until its tab is first
        // shown, so its lookup gives null.
        assertTrue(fragment(main, "TAB_SCHOOL_02").isAdded());
        assertNull(fragment(main, "TAB_GARDEN"));

        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        // Tab changes commit fragment transactions that run on the main looper, so the looper is
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(fragment(main, "TAB_GARDEN").isVisible());
        // The school fragment that left the screen is detached, not removed, so it is still found
        // by its tag.
        assertTrue(fragment(main, "TAB_SCHOOL_02").isDetached());
        // Each icon is checked by the drawable it was created from: the selected tab shows
        // mainclass or mainhuayuan, and the other tab shows its un- variant.
        assertEquals(R.drawable.unmainclass, icon(tabs, 0));
        assertEquals(R.drawable.mainhuayuan, icon(tabs, 1));

        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main, "TAB_SCHOOL_02").isVisible());
        assertTrue(fragment(main, "TAB_GARDEN").isDetached());
        assertEquals(R.drawable.mainclass, icon(tabs, 0));
        assertEquals(R.drawable.unmainhuayuan, icon(tabs, 1));
    }

    @Test
    public void parentWithoutChildStartsOnGardenTab() {
        // This account has no child bound, so the main screen opens on tab 1, the garden.
        MainActivity main = AppTest.login("13800000003", "123456");
        assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertTrue(fragment(main, "TAB_GARDEN").isVisible());
    }

    @Test
    public void storageFoldersAreMade() {
        File root = new File(Constants.CAMERAIMG).getParentFile();
        // The folder holding CAMERAIMG is removed first, so the check below sees only folders that
        // this login made.
        delete(root);
        AppTest.login("13800000001", "123456");
        for (String path : new String[] {Constants.CAMERAIMG, Constants.COMPRESSIMG, Constants.BASE_IMAGE_CACHE,
                Constants.OTHERIMG, Constants.AUDIOPATH, Constants.RECORDPATH}) {
            // The path is the failure message, naming the folder that is missing.
            assertTrue(path, new File(path).isDirectory());
        }
    }

    @Test
    public void doubleBackLeaves() {
        MainActivity main = AppTest.login("13800000001", "123456");
        // The first back only warns with a toast and leaves the task in front.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        back(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // The second back moves the task behind others without finishing the activity.
        assertFalse(main.isFinishing());
    }

    private static void back(MainActivity main) {
        // Both halves of the key press are sent, so handling placed on either the down or the up
        // event is reached.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int icon(TabHost tabs, int tab) {
        ImageView img = (ImageView) tabs.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.imgItem);
        // Reports which drawable resource the icon's background was inflated from, read through
        // Robolectric's drawable shadow.
        return shadowOf(img.getBackground()).getCreatedFromResId();
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children go before their folder because File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
