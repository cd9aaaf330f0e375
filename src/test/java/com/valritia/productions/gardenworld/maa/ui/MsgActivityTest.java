/*
 * Robolectric tests of the notices inbox, reached by logging in and tapping the first icon of the
 * school tab. open() returns the inbox only once its first page has rows. rows and text read the
 * list through its HeaderViewListAdapter. rows counts only the notices. text shifts each index by
 * one to skip the header. The tests check both the list shown and the server store tables
 * "notification", "notification_read" and "notification_del".
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.fragment.SchoolFragment_02;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The notices inbox, opened from the notices button of the school tab: the list page by page, a
 * notice read, several chosen and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

    @Before
    public void setUp() {
        // Gives each test the same starting store, so the four notices asserted below are its only
        // ones unless a test inserts more.
        AppTest.backend();
    }

    /** Logs in and taps the notices button (the first function) of the school tab. */
    static MsgActivity open() {
        MainActivity main = AppTest.login("13800000001", "123456");
        // The school tab is found by its fragment tag; the cast fails if that tag holds another
        // fragment.
        SchoolFragment_02 school = (SchoolFragment_02) main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02");
        // The icon can exist before its click listener is set, so the wait covers both, not just
        // the view.
        AppTest.until("the functions", () -> school.getView().findViewById(R.id.iv01) != null
                && school.getView().findViewById(R.id.iv01).hasOnClickListeners());
        school.getView().findViewById(R.id.iv01).performClick();
        MsgActivity msg = AppTest.next(main, MsgActivity.class);
        // The notices load asynchronously; waiting for a first row keeps tests from reading an
        // empty list.
        AppTest.until("the notices", () -> rows(msg) > 0);
        return msg;
    }

    static ListView list(Activity msg) {
        return (ListView) msg.findViewById(R.id.msg_listview);
    }

    static int rows(Activity msg) {
        ListAdapter adapter = list(msg).getAdapter();
        // The list wraps its adapter with header and footer rows, so the wrapped count is the
        // number of notices alone.
        return ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
    }

    /** The text of a view of the list's row (0 the first notice). */
    static String text(Activity msg, int row, int id) {
        ListView list = list(msg);
        // Adapter position 0 is the header, so notice n is at n + 1. A null convert view makes the
        // adapter build a fresh row.
        View view = list.getAdapter().getView(row + 1, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheChildrensNoticesNewestFirst() {
        MsgActivity msg = open();
        assertEquals(4, rows(msg));
        assertEquals("到园提醒", text(msg, 0, R.id.msgitem_title));
        assertEquals("(未读)", text(msg, 0, R.id.tvState));
        assertEquals("-王老师", text(msg, 0, R.id.tvSender));
        assertEquals("放假通知", text(msg, 3, R.id.msgitem_title));
    }

    @Test
    public void loadsTheNextPageFromTheFooter() {
        // Adds 8 notices (ids 850 to 857) for child 5001, which with the 4 already there makes 12.
        // The first page holds 10, so the footer must load the last 2.
        for (int i = 0; i < 8; i++) {
            JSONObject notice = new JSONObject();
            notice.put("ID", "85" + i);
            notice.put("CHILD_ID", "5001");
            notice.put("SENDER", "王老师");
            notice.put("IMTYPE", "tz");
            notice.put("SUBJECT", "周报" + i);
            notice.put("CONTENT", "本周活动");
            notice.put("SENTTIME", "2016-01-0" + (i + 1) + " 09:00:00");
            Backend.store().insert("notification", notice);
        }
        MsgActivity msg = open();
        assertEquals(10, rows(msg));
        list(msg).findViewById(R.id.xlistview_footer_content).performClick();
        AppTest.until("the next page", () -> rows(msg) == 12);
        // Row 11 is the last of the 12 and holds 周报0, the earliest-dated of the added notices.
        assertEquals("周报0", text(msg, 11, R.id.msgitem_title));
    }

    @Test
    public void readingANoticeMarksItRead() {
        MsgActivity msg = open();
        // Position 1 is the first notice, because position 0 is the header.
        list(msg).performItemClick(null, 1, 0);
        NotificationShowActivity show = AppTest.next(msg, NotificationShowActivity.class);
        assertEquals("到园提醒", ((TextView) show.findViewById(R.id.tvSender)).getText().toString());
        assertEquals("小明今天已于08:01到园。", ((TextView) show.findViewById(R.id.tvContent)).getText().toString());
        // The first notice has id 8002; reading it must record that id in "notification_read".
        AppTest.until("the notice read", () -> Backend.store().find("notification_read", "ID", "8002") != null);

        show.onBackBtn(null);
        Intent started = shadowOf(msg).getNextStartedActivityForResult().intent;
        // Robolectric does not hand the result back by itself. The test takes the intent the inbox
        // started for a result and delivers the reader's result code and data, after which the row
        // shows as read.
        shadowOf(msg).receiveResult(started, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        assertEquals("(已读)", text(msg, 0, R.id.tvState));
    }

    @Test
    public void deletesTheChosenNotices() {
        MsgActivity msg = open();
        msg.findViewById(R.id.btnOk).performClick();
        // The button switches the list into choosing mode and relabels itself 取消.
        assertEquals("取消", ((TextView) msg.findViewById(R.id.btnOk)).getText().toString());
        list(msg).performItemClick(null, 1, 0);
        // Chooses the first two notices, which the checks below expect to be 8002 and 8001.
        list(msg).performItemClick(null, 2, 0);
        msg.findViewById(R.id.layDelete).performClick();
        // The confirmation dialog is reached through MessageDialog's static dialogDel field.
        Dialog confirm = MessageDialog.dialogDel;
        confirm.findViewById(R.id.btnConfirm).performClick();

        // 4 notices minus the 2 chosen leaves 2; notice 8005 was not chosen, so it is not marked
        // deleted.
        AppTest.until("the notices deleted", () -> rows(msg) == 2);
        assertEquals("成功删除2条数据", ShadowToast.getTextOfLatestToast());
        assertNotNull(Backend.store().find("notification_del", "ID", "8002"));
        assertNotNull(Backend.store().find("notification_del", "ID", "8001"));
        assertNull(Backend.store().find("notification_del", "ID", "8005"));
        // After deleting, the button is back to 删除, so choosing mode has ended.
        assertEquals("删除", ((TextView) msg.findViewById(R.id.btnOk)).getText().toString());
    }

    @Test
    public void deleteWithNothingChosenAsksForAChoice() {
        MsgActivity msg = open();
        msg.findViewById(R.id.btnOk).performClick();
        // Delete is tapped in choosing mode with no notice chosen.
        msg.findViewById(R.id.layDelete).performClick();
        assertEquals("请选择删除的通知", ShadowToast.getTextOfLatestToast());
    }
}
