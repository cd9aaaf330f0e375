/*
 * Exercises the class phone book. It is reached by logging in and tapping the iv12 tile of the
 * school tab, against the seeded backend. Each test waits for either the main layout or the error
 * layout to become visible. Rows are then read and clicked through views taken from the adapter.
 * The dial intent, the toast for a missing number or the not-found image is checked.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.fragment.SchoolFragment_02;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The class phone book, opened from the school tab: the teachers, a tap dials. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private static PhoneBookActivity open() {
        MainActivity main = AppTest.login("13800000001", "123456");
        SchoolFragment_02 school = (SchoolFragment_02) main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02");
        // The tile exists and gets its click listener only once the tab has loaded its functions,
        // so the click waits for both.
        AppTest.until("the functions", () -> school.getView().findViewById(R.id.iv12) != null
                && school.getView().findViewById(R.id.iv12).hasOnClickListeners());
        school.getView().findViewById(R.id.iv12).performClick();
        return AppTest.next(main, PhoneBookActivity.class);
    }

    /** Taps the row as the user does: the row's view carries its phone number. */
    private static View tap(PhoneBookActivity book, int row) {
        ListView list = (ListView) book.findViewById(R.id.listview);
        // Takes the row view from the adapter rather than from the ListView's children, so the tap
        // works whether or not that row has been laid out.
        View view = list.getAdapter().getView(row, null, list);
        list.performItemClick(view, row, 0);
        return view;
    }

    @Test
    public void listsTheTeachersAndDialsOnTap() {
        PhoneBookActivity book = open();
        ListView list = (ListView) book.findViewById(R.id.listview);
        AppTest.until("the teachers", () -> book.findViewById(R.id.layMain).getVisibility() == View.VISIBLE);
        // Three teachers are seeded for the class of the logged-in parent.
        assertEquals(3, list.getAdapter().getCount());
        View row = tap(book, 0);
        // Name and role share the empname view, separated by a newline.
        assertEquals("王老师\n班主任", ((TextView) row.findViewById(R.id.empname)).getText().toString());
        Intent call = shadowOf(book).getNextStartedActivity();
        // ACTION_CALL dials at once, with a tel: URI built from the teacher's phone.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void teacherWithoutPhoneIsNotDialled() {
        PhoneBookActivity book = open();
        AppTest.until("the teachers", () -> book.findViewById(R.id.layMain).getVisibility() == View.VISIBLE);
        // The third seeded teacher, at position 2, has no phone number, so the tap toasts and
        // starts no activity.
        tap(book, 2);
        assertEquals("没有电话号码不能拨打电话！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(book).getNextStartedActivity());
    }

    @Test
    public void classWithoutTeachersShowsNothingFound() {
        // Removes every employee row of class 3001, so the phone book's query comes back empty for
        // the logged-in child's class.
        Backend.store().rows("employee").removeIf(teacher -> "3001".equals(teacher.getString("gc_id")));
        PhoneBookActivity book = open();
        AppTest.until("the answer", () -> book.findViewById(R.id.layError).getVisibility() == View.VISIBLE);
        // The not-found state sets the nofind drawable as the error image background and hides the
        // main layout.
        assertEquals(R.drawable.nofind, shadowOf(book.findViewById(R.id.ivError).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, book.findViewById(R.id.layMain).getVisibility());
    }
}
