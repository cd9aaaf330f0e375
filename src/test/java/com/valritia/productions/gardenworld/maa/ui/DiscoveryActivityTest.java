/*
 * Opens the discovery menu from the school tab of a logged-in account and checks where each row
 * leads. Setup waits for the school tab fragment and its compass view. It then empties main's
 * queue of started activities so that next picks up only the discovery screen. The click helper
 * taps a view and returns the next intent the discovery screen started, or null if it started
 * none. Tests compare each intent's target class and extras, the toast of rows not open, and that
 * the title bar's first child closes the screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.BabyShowActivity;
import com.valritia.productions.gardenworld.maa.fragment.HealthInformationFragment;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The discovery menu, opened from the school tab's compass. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest {

    private DiscoveryActivity discovery;

    @Before
    public void setUp() {
        AppTest.backend();
        MainActivity main = AppTest.login("13800000001", "123456");
        // Both the tab fragment and the compass view must exist before the click below.
        AppTest.until("the school tab", () -> main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02") != null
                && main.findViewById(R.id.ivDis) != null);
        // The empty loop discards intents that main started before the tap, so the next one read
        // is the discovery screen's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier screens
        }
        main.findViewById(R.id.ivDis).performClick();
        discovery = AppTest.next(main, DiscoveryActivity.class);
    }

    private Intent click(int id) {
        discovery.findViewById(id).performClick();
        return shadowOf(discovery).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreens() {
        assertEquals("发现", ((android.widget.TextView) discovery.findViewById(R.id.tvTitle)).getText().toString());
        // jdgs goes to the story category screen with the tag jdgs. jdeg is checked only for its
        // tag.
        Intent jdgs = click(R.id.relJdgs);
        assertEquals(StoryCateActivity.class.getName(), jdgs.getComponent().getClassName());
        assertEquals("jdgs", jdgs.getStringExtra("tag"));
        assertEquals("jdeg", click(R.id.relJdeg).getStringExtra("tag"));
        Intent yezs = click(R.id.relYezs);
        // yezs goes to the health information screen. bbsw is checked only for its tag.
        assertEquals(HealthInformationFragment.class.getName(), yezs.getComponent().getClassName());
        assertEquals("yezs", yezs.getStringExtra("tag"));
        assertEquals("bbsw", click(R.id.relBbsw).getStringExtra("tag"));
        Intent xyxc = click(R.id.relXyxc);
        // The school-video row sends the tag yqfc, which differs from its own id.
        assertEquals(SchoolVideoActivity.class.getName(), xyxc.getComponent().getClassName());
        assertEquals("yqfc", xyxc.getStringExtra("tag"));
        assertEquals(StoreActivity.class.getName(), click(R.id.relstore).getComponent().getClassName());
        // 微文学: the baby show, told the screen's width as the discovery tab tells it
        Intent wwx = click(R.id.relWwx);
        assertEquals(BabyShowActivity.class.getName(), wwx.getComponent().getClassName());
        // A default of -1 makes a missing width extra fail the comparison.
        assertEquals(discovery.getWidth(), wwx.getIntExtra("width", -1));
    }

    @Test
    public void rowsNotOpenYetSaySo() {
        for (int id : new int[] {R.id.relCzda, R.id.relTjdjf, R.id.relWw, R.id.relFjyh, R.id.relBbms}) {
            // Reset so that each id is judged by its own toast, not by one left from the previous
            // id.
            ShadowToast.reset();
            // A null intent means the row started nothing.
            assertNull(click(id));
            assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backCloses() {
        // The back control is found as the first child of the title's parent, not by an id.
        View bar = ((ViewGroup) discovery.findViewById(R.id.tvTitle).getParent()).getChildAt(0);
        bar.performClick();
        assertTrue(discovery.isFinishing());
    }
}
