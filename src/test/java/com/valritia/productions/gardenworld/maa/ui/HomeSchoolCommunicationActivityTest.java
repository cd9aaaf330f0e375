/*
 * Logs in and waits on the school tab until its icon has a click listener, then taps it until an
 * activity start is recorded, because the tap only starts the screen once the IM token has
 * arrived. Robolectric records starts instead of carrying them out, so the recorded intent is used
 * to build the communication activity by hand. On that screen the pager starts on the conversation
 * list, the second radio button moves it to the contacts page, and the contacts list is checked
 * for three teachers. Tapping a teacher is checked through the first message logged under the
 * RongIM tag.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.fragment.SchoolFragment_02;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import io.rong.imkit.fragment.ConversationListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Home-school communication through the IM service (the RongCloud stand-in): opened from the school
 * tab once the IM token is held; the conversations and the teachers to start a private chat with.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSchoolCommunicationActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void schoolTabOpensTheContactsToChatWith() {
        MainActivity main = AppTest.login("13800000001", "123456");
        // Looked up by the tag under which the main activity adds the tab; the cast fails if that
        // tag holds a different fragment.
        SchoolFragment_02 school = (SchoolFragment_02) main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02");
        // Both checks are needed: the icon can exist before its listener is set, and tapping it
        // then would do nothing.
        AppTest.until("the functions", () -> school.getView().findViewById(R.id.iv11) != null
                && school.getView().findViewById(R.id.iv11).hasOnClickListeners());
        // Until the IM token has come, the button asks to try again.
        Intent[] started = new Intent[1];
        AppTest.until("the screen opened", () -> {
            school.getView().findViewById(R.id.iv11).performClick();
            // getNextStartedActivity takes the intent off the queue, so it has to be saved here to
            // be used below.
            return (started[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        assertEquals(HomeSchoolCommunicationActivity.class.getName(), started[0].getComponent().getClassName());
        // setup() runs the create, start and resume steps, so the views exist before they are
        // looked up.
        HomeSchoolCommunicationActivity home = Robolectric.buildActivity(HomeSchoolCommunicationActivity.class, started[0]).setup().get();

        ViewPager pages = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(0, pages.getCurrentItem());
        // The pager's pages are its adapter's fragments, tagged with the pager's id and their position.
        AppTest.until("the conversations", () -> home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0") instanceof ConversationListFragment);
        // The radio button drives the pager: it moves from page 0 to page 1.
        home.findViewById(R.id.radiobutton1).performClick();
        assertEquals(1, pages.getCurrentItem());

        Fragment contacts = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        ListView list = (ListView) contacts.getView().findViewById(R.id.listview);
        AppTest.until("the teachers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Builds row 1 anew from the adapter and reads its name view, rather than reading the row
        // currently on screen.
        TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name);
        assertEquals("李老师老师", name.getText().toString());
        // A null view, position 1 and id 0 are passed, so the item listener can only go by the
        // position to choose which teacher's chat to start.
        list.performItemClick(null, 1, 0);
        assertEquals("IM stand-in: no chat with 400002", ShadowLog.getLogsForTag("RongIM").get(0).msg);
    }
}
