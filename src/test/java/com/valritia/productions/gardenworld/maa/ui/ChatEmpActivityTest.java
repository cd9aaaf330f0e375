/*
 * Checks the teachers list and its unread counts, reached either through a school notice of
 * function 1012 or opened directly after login. Rows are read by asking the adapter for fresh
 * views, so they need not be laid out. The second test opens a conversation and hands its result
 * back to the list, which then clears the first teacher's count.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The teachers to chat with and their unread counts; the school tab opens it for a school notice
 * of the function 1012.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatEmpActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /**
     * getView with a null convertView inflates a new row from the adapter's current data, whether
     * or not the row is on screen.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static int visibility(ListView list, int row, int id) {
        return list.getAdapter().getView(row, null, list).findViewById(id).getVisibility();
    }

    @Test
    public void schoolNoticeOpensTheTeachersWithUnreadCounts() {
        // The notice is stored before login so the school tab shows it once the main screen loads.
        JSONObject notice = new JSONObject();
        notice.put("id", "7002");
        notice.put("type", "maa");
        notice.put("funcId", "1012");
        notice.put("img", "http://imgres.service.example:8097/GW_RES/static/seed/notice.png");
        notice.put("title", "和老师聊聊");
        Backend.store().insert("appnotice", notice);
        MainActivity main = AppTest.login("13800000001", "123456");
        // Tapping the notice's image is what starts the teachers list.
        AppTest.schoolNotice(main).getContentView().findViewById(R.id.image).performClick();

        ChatEmpActivity emp = AppTest.next(main, ChatEmpActivity.class);
        ListView list = (ListView) emp.findViewById(R.id.lvEmp);
        // The seeded backend holds three teachers; the wait ends once all are in the adapter.
        AppTest.until("the teachers", () -> list.getAdapter().getCount() == 3);
        assertEquals("王老师", text(list, 0, R.id.tvName));
        assertEquals("班主任", text(list, 0, R.id.tvDuty));
        // The first teacher has one unread message, so the count shows; the second row's count is
        // hidden.
        assertEquals("1", text(list, 0, R.id.tvCount));
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.tvCount));
        assertEquals(View.GONE, visibility(list, 1, R.id.tvCount));
    }

    @Test
    public void readingTheConversationClearsTheUnreadCount() {
        AppTest.login("13800000001", "123456");
        // Opened directly, without the notice, after the login has set up the session.
        ChatEmpActivity emp = Robolectric.buildActivity(ChatEmpActivity.class).setup().get();
        ListView list = (ListView) emp.findViewById(R.id.lvEmp);
        AppTest.until("the teachers", () -> list.getAdapter().getCount() == 3);
        // Clicking position 0 opens the conversation with the first teacher.
        list.performItemClick(null, 0, 0);
        ChatHomeActivity chat = AppTest.next(emp, ChatHomeActivity.class);
        assertEquals("与王老师对话", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        // Opening the conversation marks the teacher's message 9101 as read, with STATE 1, in the
        // store.
        AppTest.until("the teacher's message read", () -> "1".equals(Backend.store().find("imchat", "ID", "9101").getString("STATE")));

        // Going back sets the conversation's result before it closes.
        chat.onBackBtn(null);
        // Robolectric doesn't pass results between activities on its own, so the test finds the
        // intent the list started and hands the chat's result code and intent back to it.
        Intent started = shadowOf(emp).getNextStartedActivityForResult().intent;
        shadowOf(emp).receiveResult(started, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        // Once the result is received, the first row's unread count is hidden.
        assertEquals(View.GONE, visibility(list, 0, R.id.tvCount));
    }
}
