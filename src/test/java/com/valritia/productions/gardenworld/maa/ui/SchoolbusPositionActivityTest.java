/*
 * Tests the school bus screen, opened from the function grid. The user picks a bus from a popup
 * list, and its position is polled and shown as a single marker on the map. Each opened screen is
 * recorded so tearDown can leave it, and leaving stops its polling. The last chosen bus is stored
 * in the app's preferences, so a second opening follows it without a new choice. setUp clears the
 * cached preferences object, so a test does not inherit a bus chosen in another test.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * 校车 (function 1023): choose one of the nursery's school buses and follow its position on the map,
 * polled every 10 s (every 15 s for the bus remembered from before).
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolbusPositionActivityTest {

    /**
     * Every screen opened in a test is added here, so none of them keeps polling after the test.
     */
    private final List<schoolbusPositionActivity> opened = new ArrayList<schoolbusPositionActivity>();

    @Before
    public void setUp() {
        AppTest.backend();
        // the remembered bus lives in the app's preferences, which a test's new app starts without
        ReflectionHelpers.setStaticField(MySharedPreferences.class, "my", null);
    }

    /** Leaves the screens as the user does, which stops their polling. */
    @After
    public void tearDown() {
        // The first child of the title's parent is the screen's back control, and tapping it
        // leaves the screen as a user would.
        for (schoolbusPositionActivity screen : opened) {
            ((android.view.ViewGroup) screen.findViewById(R.id.tvTitle).getParent()).getChildAt(0).performClick();
        }
    }

    private schoolbusPositionActivity open(MainActivity main) {
        // The bus function is taken from the function grid of the main screen; the arguments pick
        // its page and icon.
        MainAttendanceActivityTest.openFunction(main, 2, R.id.iv22);
        schoolbusPositionActivity screen = AppTest.next(main, schoolbusPositionActivity.class);
        opened.add(screen);
        return screen;
    }

    /** 校车列表: the popup with the buses. */
    private static View busList(schoolbusPositionActivity screen) {
        // btnOk opens the bus list popup, and each tap reloads the buses.
        screen.findViewById(R.id.btnOk).performClick();
        // the screen's own popup (the school tab's notice may pop up meanwhile too)
        PopupWindow popup = ReflectionHelpers.getField(screen, "pop");
        // The popup is read from the screen's pop field, so the school tab's notice popup, if it
        // shows, cannot be confused with it.
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ListView list = (ListView) content.findViewById(R.id.listview);
        // each tap asks for the buses anew (the answer sets a new adapter): rows shown before are not its answer
        ListAdapter before = list.getAdapter();
        // The wait ends only when a new adapter holds both seeded buses, so rows left from an
        // earlier tap are not taken as the answer.
        AppTest.until("the buses", () -> list.getAdapter() != before && list.getChildCount() == 2);
        return content;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AMap map(schoolbusPositionActivity screen) {
        return ((MapView) screen.findViewById(R.id.map)).getMap();
    }

    /** The bus's position: the marker on the map. */
    private static void assertMarkerAt(schoolbusPositionActivity screen, double lat, double lon) {
        // The success toast alone is not enough; the test also waits until exactly one marker is
        // on the map.
        AppTest.until("the bus's position", () -> "定位成功".equals(ShadowToast.getTextOfLatestToast())
                && map(screen).getMapScreenMarkers().size() == 1);
        LatLng at = map(screen).getMapScreenMarkers().get(0).getPosition();
        // A tolerance of 1e-6 degrees covers any rounding of the stored coordinates.
        assertEquals(lat, at.latitude, 1e-6);
        assertEquals(lon, at.longitude, 1e-6);
        assertEquals("校车当前位置", map(screen).getMapScreenMarkers().get(0).getTitle());
    }

    @Test
    public void chosenBusIsFollowedOnTheMap() {
        schoolbusPositionActivity screen = open(AppTest.login("13800000001", "123456"));
        View popup = busList(screen);
        ListView list = (ListView) popup.findViewById(R.id.listview);
        assertEquals("1号校车", text(list.getChildAt(0), R.id.car_name_));
        assertEquals("京A·67890", text(list.getChildAt(1), R.id.card_number_));

        // Position 1 is the second bus. Its id argument is also 1, matching the adapter row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        popup.findViewById(R.id.ok).performClick();
        assertEquals("选中校车成功", ShadowToast.getTextOfLatestToast());
        // The chosen bus's name and plate are shown on the screen itself, read through its decor
        // view.
        assertEquals("2号校车", text(screen.getWindow().getDecorView(), R.id.cardname));
        assertEquals("京A·67890", text(screen.getWindow().getDecorView(), R.id.cardnumber));
        assertMarkerAt(screen, 39.925, 116.384);
    }

    @Test
    public void rememberedBusIsFollowedWhenTheScreenOpensAgain() {
        MainActivity main = AppTest.login("13800000001", "123456");
        schoolbusPositionActivity first = open(main);
        View popup = busList(first);
        ListView list = (ListView) popup.findViewById(R.id.listview);
        // Choosing and confirming the first bus stores it as the remembered bus.
        list.performItemClick(list.getChildAt(0), 0, 0);
        popup.findViewById(R.id.ok).performClick();
        assertMarkerAt(first, 39.915, 116.404);

        // The toast is cleared so the earlier success toast cannot satisfy the wait on the second
        // screen.
        ShadowToast.reset();
        // The second screen is opened from the same main screen, with no choice made, and it must
        // show and follow the remembered bus.
        schoolbusPositionActivity again = open(main);
        assertEquals("1号校车", text(again.getWindow().getDecorView(), R.id.cardname));
        assertMarkerAt(again, 39.915, 116.404);
    }

    @Test
    public void aBusMustBeChosen() {
        schoolbusPositionActivity screen = open(AppTest.login("13800000001", "123456"));
        View popup = busList(screen);
        // The no button closes the popup without a choice, so the next list opens with nothing
        // selected.
        popup.findViewById(R.id.no).performClick();
        busList(screen).findViewById(R.id.ok).performClick();
        assertEquals("未选中校车", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busWithoutAPositionIsToldSo() {
        // With no GPS rows, the position request fails, shows a failure toast, and places no
        // marker.
        Backend.store().rows("bus_gps").clear();
        schoolbusPositionActivity screen = open(AppTest.login("13800000001", "123456"));
        View popup = busList(screen);
        ListView list = (ListView) popup.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        popup.findViewById(R.id.ok).performClick();
        AppTest.until("the answer", () -> "定位失败请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map(screen).getMapScreenMarkers().isEmpty());
    }
}
