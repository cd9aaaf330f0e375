/*
 * Starts the GPS map screen directly after a login and checks that its map container holds a
 * Gps520Fragment. It also checks that each of five side-menu entries can be tapped from an open
 * drawer. For each entry the drawer is opened and stepped until fully open, the entry is clicked,
 * then the drawer is stepped until it is no longer visible. The screen must still be running at
 * the end, so no entry finishes it.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.Gps520Fragment;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The GPS locator's map screen: its map fragment and its side menu. Nothing in the app opens it; it
 * is started by intent.
 */
@RunWith(RobolectricTestRunner.class)
public class Gps520MapActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void mapFragmentAndSideMenu() {
        AppTest.login("13800000001", "123456");
        Gps520MapActivity screen = Robolectric.buildActivity(Gps520MapActivity.class).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.map_content) instanceof Gps520Fragment);

        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.main_drawerlayout);
        View menu = screen.findViewById(R.id.drawlist_layout);
        // Each side-menu entry is tapped once, in this order.
        int[] items = {R.id.binddevice, R.id.bindphone, R.id.pgssos, R.id.gpsdzwl, R.id.lookhistory};
        for (int item : items) {
            drawer.openDrawer(menu);
            // the drawer slides on as frames are drawn: computeScroll stands for each frame
            AppTest.until("the menu open", () -> {
                drawer.computeScroll();
                return drawer.isDrawerOpen(menu);
            });
            // Each entry must close the drawer when tapped, as the next wait requires.
            screen.findViewById(item).performClick();
            AppTest.until("the menu closed", () -> {
                drawer.computeScroll();
                return !drawer.isDrawerVisible(menu);
            });
        }
        assertFalse(screen.isFinishing());
    }
}
