/*
 * Opens one conversation with teacher 4001 the way the teachers list does: logged in, with the
 * teacher's id, image and name as extras, and waiting for the history to load. rows() counts
 * messages in the adapter that the list header wraps, while bubble() renders one row and reports
 * its side and text. The tests cover paging older history on pull-down, sending with local and
 * stored results, rejecting empty text, and push payloads fed to the push SDK while the screen is
 * open.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * One conversation with a teacher, opened from the teachers list: the history page by page, sending,
 * and the teacher's messages pushed while it is open (the "chat" broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHomeActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The conversation with 王老师, as the teachers list opens it. */
    private static ChatHomeActivity open() {
        // The conversation needs a logged-in parent, account 1001, before it loads.
        AppTest.login("13800000001", "123456");
        // The extras match what the teachers list passes; without empId the history has no teacher
        // to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatHomeActivity.class);
        intent.putExtra("empId", "4001");
        intent.putExtra("empImg", "seed/teacher.png");
        intent.putExtra("empName", "王老师");
        ChatHomeActivity chat = Robolectric.buildActivity(ChatHomeActivity.class, intent).setup().get();
        // The history arrives asynchronously, so open() returns only once at least one row is in.
        AppTest.until("the history", () -> rows(chat) > 0);
        return chat;
    }

    private static int rows(ChatHomeActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.lvChat);
        // The list carries a header view, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter counts only messages.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The text of the row's bubble (0 the oldest): the teacher's on the left, the parent's on the right. */
    private static String bubble(ChatHomeActivity chat, int row) {
        ListView list = (ListView) chat.findViewById(R.id.lvChat);
        // row + 1 skips the single header view at position 0.
        View view = list.getAdapter().getView(row + 1, null, list);
        // A visible left layout marks the teacher's message; the result is prefixed "<" for left
        // and ">" for right, as in "<小明今天午睡很好。".
        int id = view.findViewById(R.id.layLeft).getVisibility() == View.VISIBLE ? R.id.tvLeftContent : R.id.tvRightContent;
        return (id == R.id.tvLeftContent ? "<" : ">") + ((TextView) view.findViewById(id)).getText();
    }

    private static void push(String content, String teacher) {
        JSONObject payload = new JSONObject();
        payload.put("notification", false);
        // refmessage joins the content, the send time, the sending teacher's id and a fixed last
        // field with commas.
        payload.put("refmessage", content + "," + System.currentTimeMillis() + "," + teacher + ",9200");
        payload.put("time", System.currentTimeMillis());
        payload.put("msgType", 1);
        // Delivered through the push SDK, as a real push would be, while the screen is open.
        PushManager.getInstance().receivePayload(payload.toJSONString());
    }

    @Test
    public void showsTheHistoryOldestFirst() {
        ChatHomeActivity chat = open();
        assertEquals(2, rows(chat));
        assertEquals("<小明今天午睡很好。", bubble(chat, 0));
        assertEquals(">谢谢王老师！", bubble(chat, 1));
    }

    @Test
    public void pullingDownLoadsTheOlderPage() {
        // Ten older teacher messages, ids 930 to 939, timed 10:00 to 10:09 on a date before the
        // seeded pair.
        for (int i = 0; i < 10; i++) {
            JSONObject row = new JSONObject();
            row.put("ID", "93" + i);
            row.put("TAG", "0");
            row.put("EMP_ID", "4001");
            row.put("PARENT_ID", "1001");
            row.put("TIME", "2016-01-01 10:0" + i + ":00");
            row.put("CONTENT", "旧消息" + i);
            row.put("STATE", "1");
            Backend.store().insert("imchat", row);
        }
        ChatHomeActivity chat = open();
        // With twelve messages stored, the first page shows ten: the two seeded and the eight
        // newest old ones.
        assertEquals(10, rows(chat));
        chat.onRefresh();
        // The refresh loads the remaining older messages, taking the count from 10 to 12.
        AppTest.until("the older page", () -> rows(chat) == 12);
        // The oldest, 旧消息0, now heads the list, and the seeded parent reply stays last at index
        // 11.
        assertEquals("<旧消息0", bubble(chat, 0));
        assertEquals(">谢谢王老师！", bubble(chat, 11));
    }

    @Test
    public void sendingAddsTheMessageAndStoresIt() {
        ChatHomeActivity chat = open();
        ((EditText) chat.findViewById(R.id.etContent)).setText("明天请假一天");
        chat.findViewById(R.id.btnSend).performClick();
        // The bubble appears at once, before the backend has stored the message.
        assertEquals(">明天请假一天", bubble(chat, 2));
        AppTest.until("the message stored", () -> Backend.store().find("imchat", "CONTENT", "明天请假一天") != null);
        JSONObject sent = Backend.store().find("imchat", "CONTENT", "明天请假一天");
        // TAG 1 marks a parent's message, shown on the right; seeded teacher rows carry TAG 0 and
        // show on the left.
        assertEquals("1", sent.getString("TAG"));
        assertEquals("4001", sent.getString("EMP_ID"));
        assertEquals("1001", sent.getString("PARENT_ID"));
        AppTest.until("the answer", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyMessageIsNotSent() {
        ChatHomeActivity chat = open();
        chat.findViewById(R.id.btnSend).performClick();
        // Empty text is refused locally with a toast, and the history keeps its two rows.
        assertEquals("不能发空内容", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(chat));
    }

    @Test
    public void teachersPushedMessageShowsAtOnce() {
        ChatHomeActivity chat = open();
        // The message from teacher 4002 belongs to another conversation and must not be added, so
        // the count reaches 3, not 4.
        push("下午三点来接", "4002");
        push("记得带水杯", "4001");
        AppTest.until("the pushed message", () -> rows(chat) == 3);
        assertEquals("<记得带水杯", bubble(chat, 2));
    }
}
