/*
 * Checks that the sender list, started by intent after a parent logs in, fills from the test
 * backend with the three teachers of her child's class, and that each row shows a teacher's name
 * and duty.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The teachers of the child's class ("选择老师"); nothing in the app opens it, so it is reached by intent. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeSenderListActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void listsTheTeachersOfTheChildsClass() {
        AppTest.login("13800000001", "123456");
        ExchangeSenderListActivity senders = Robolectric.buildActivity(ExchangeSenderListActivity.class).setup().get();
        ListView list = (ListView) senders.findViewById(R.id.lsSender);
        // The adapter fills from a backend request after the activity is set up, so the test waits
        // for all three teachers before it reads a row.
        AppTest.until("the teachers", () -> list.getAdapter().getCount() == 3);
        // The row is built by the adapter's getView rather than read from the list's laid-out
        // children; index 1 is the second teacher.
        TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvName);
        TextView duty = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvDuty);
        assertEquals("李老师", name.getText().toString());
        assertEquals("配班老师", duty.getText().toString());
    }
}
