/*
 * Drives the reply screen, a topic shown as a chat: the topic's own text first, then replies on
 * the left for the teacher and on the right for the parent. open() taps the first topic and waits
 * for two rows; rows() and bubble() read through the list's header row, bubble() giving "<" or ">"
 * with name and content. The tests cover showing the topic and reply, loading older replies on
 * refresh, sending a reply and refusing an empty one.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A home-school topic as a chat with its replies, opened from the topics list. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeReplyActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private static ExchangeReplyActivity open() {
        ExchangeListActivity topics = ExchangeListActivityTest.open();
        // Position 1 is the first topic, since position 0 is the list's header.
        ExchangeListActivityTest.list(topics).performItemClick(null, 1, 0);
        ExchangeReplyActivity reply = AppTest.next(topics, ExchangeReplyActivity.class);
        // The two rows are the topic itself and the fixture's teacher reply.
        AppTest.until("the replies", () -> rows(reply) == 2);
        return reply;
    }

    private static int rows(ExchangeReplyActivity reply) {
        ListView list = (ListView) reply.findViewById(R.id.chatlistview);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The row's bubble (0 the topic itself): "<" the teacher's, ">" the parent's. */
    private static String bubble(ExchangeReplyActivity reply, int row) {
        ListView list = (ListView) reply.findViewById(R.id.chatlistview);
        View view = list.getAdapter().getView(row + 1, null, list);
        // A visible left layout marks the teacher's bubble; otherwise the right-hand views hold
        // the parent's.
        boolean teacher = view.findViewById(R.id.layLeft).getVisibility() == View.VISIBLE;
        TextView name = (TextView) view.findViewById(teacher ? R.id.tvLeftName : R.id.tvRightName);
        TextView content = (TextView) view.findViewById(teacher ? R.id.tvLeftContent : R.id.tvRightContent);
        return (teacher ? "<" : ">") + name.getText() + ":" + content.getText();
    }

    @Test
    public void showsTheTopicAndTheTeachersReply() {
        ExchangeReplyActivity reply = open();
        assertEquals("小明最近咳嗽", ((TextView) reply.findViewById(R.id.newmail)).getText().toString());
        assertEquals(">小明妈妈:请老师提醒小明多喝水。", bubble(reply, 0));
        assertEquals("<王老师:好的，我们会注意的。", bubble(reply, 1));
    }

    @Test
    public void olderRepliesPulledDownComeBelowTheTopic() {
        // Ten more teacher replies (send type 1) give eleven in all; the first load shows the
        // topic and ten replies, eleven rows, and leaves one reply for the refresh.
        for (int i = 0; i < 10; i++) {
            Backend.store().insert("communicate_dtl", JSONObject.parseObject("{\"communicatedtl_id\": \"9001-1" + i
                    + "\", \"communicate_id\": \"9001\", \"communicatedtl_content\": \"回复" + i
                    + "\", \"communicatedtl_sendtime\": \"2030-01-01 10:0" + i + ":00\", \"communicatedtl_sendtype\": \"1\"}"));
        }
        ExchangeListActivity topics = ExchangeListActivityTest.open();
        ExchangeListActivityTest.list(topics).performItemClick(null, 1, 0);
        ExchangeReplyActivity reply = AppTest.next(topics, ExchangeReplyActivity.class);
        AppTest.until("the newest replies", () -> rows(reply) == 11);
        // Called directly in place of a pull gesture; it loads the remaining older reply.
        reply.onRefresh();
        AppTest.until("the older reply", () -> rows(reply) == 12);
        // The older reply goes in just below the topic, so the original reply stays at row 1 and
        // the next added one follows at row 2.
        assertEquals(">小明妈妈:请老师提醒小明多喝水。", bubble(reply, 0));
        assertEquals("<王老师:好的，我们会注意的。", bubble(reply, 1));
        assertEquals("<王老师:回复0", bubble(reply, 2));
    }

    @Test
    public void replyIsStoredAndShown() {
        ExchangeReplyActivity reply = open();
        ((EditText) reply.findViewById(R.id.chatcontent)).setText("谢谢老师");
        reply.findViewById(R.id.sendchatBtn).performClick();
        // The sent reply is appended, making three rows, and shown on the right as the parent's.
        AppTest.until("the reply shown", () -> rows(reply) == 3);
        assertEquals(">小明妈妈:谢谢老师", bubble(reply, 2));
        JSONObject stored = Backend.store().find("communicate_dtl", "communicatedtl_content", "谢谢老师");
        assertEquals("9001", stored.getString("communicate_id"));
        // The parent's reply is stored with send type 0, while the teacher replies inserted above
        // carry 1 and show on the left.
        assertEquals("0", stored.getString("communicatedtl_sendtype"));
    }

    @Test
    public void emptyReplyIsNotSent() {
        ExchangeReplyActivity reply = open();
        reply.findViewById(R.id.sendchatBtn).performClick();
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        // Only the fixture reply remains in the table, so the empty reply reached the store
        // neither.
        assertEquals(1, Backend.store().rows("communicate_dtl").size());
    }
}
