/*
 * Opens the children list from the settings of account 13800000001 and checks the two rows, the
 * intent a row click starts, and the toast when the session has ended. children() waits until both
 * children are in the adapter. ChildInfoActivityTest also uses it to reach a child's page.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** My children, opened from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class ChildListActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Settings, then the children row; waits for the list. */
    static ChildListActivity children() {
        // settings() logs in with this phone before the menu is used.
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        settings.findViewById(R.id.childinfo).performClick();
        ChildListActivity list = AppTest.next(settings, ChildListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.child_listview);
        // The seeded account has two children; the wait ends once both are loaded.
        AppTest.until("the children", () -> rows.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void listsMyChildren() {
        ListView rows = (ListView) children().findViewById(R.id.child_listview);
        // Rows come from fresh adapter views, in stored order: 小明 first, 小亮 second.
        assertEquals("小明", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_title)).getText().toString());
        assertEquals("小亮", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.list_title)).getText().toString());
    }

    @Test
    public void aRowOpensTheChild() {
        ChildListActivity list = children();
        // Clicking the second row starts the child page for a result, with that child's id, name,
        // nursery and image.
        Views.clickRow((ListView) list.findViewById(R.id.child_listview), 1);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ChildInfoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("5003", started.intent.getStringExtra("child_id"));
        assertEquals("小亮", started.intent.getStringExtra("child_name"));
        assertEquals("2002", started.intent.getStringExtra("_nurseryid"));
        assertEquals("seed/child.png", started.intent.getStringExtra("child_img"));
    }

    @Test
    public void anEndedSessionShowsTheFailure() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        // Clearing the session rows after settings is open makes the server reject the children
        // request.
        Backend.store().rows("session").clear();
        settings.findViewById(R.id.childinfo).performClick();
        AppTest.next(settings, ChildListActivity.class);
        // The toast joins the screen's failure prefix with the server's session message.
        AppTest.until("the failure", () -> "获取绑定儿童失败：登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
