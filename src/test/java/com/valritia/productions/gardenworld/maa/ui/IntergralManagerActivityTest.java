/*
 * points() opens my points from the settings of a seeded account and waits until the total is
 * shown with its unit; cell() reads a text view from a row built by the list's adapter. The tests
 * check the name, today's and total points and the task rows. Posting once and commenting twice,
 * then reopening the screen, raises both totals by 15 (120 to 135) and marks the first two tasks
 * as done. Tapping a task opens the profile screen the server names.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** My points, opened from the settings menu: today's and total points and the tasks. */
@RunWith(RobolectricTestRunner.class)
public class IntergralManagerActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private static IntergralManagerActivity points() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        settings.findViewById(R.id.myInteger).performClick();
        IntergralManagerActivity points = AppTest.next(settings, IntergralManagerActivity.class);
        // The total is written after the server answer, and polling for the unit suffix waits for
        // that.
        AppTest.until("the points", () -> PersonInfoActivityTest.text(points, R.id.jf_totalscore).endsWith("分"));
        return points;
    }

    private static String cell(ListView list, int position, int id) {
        // Builds a new row on each call; the position must be below the adapter's count.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMyPointsAndTheTasks() {
        IntergralManagerActivity points = points();
        assertEquals("小明妈妈", PersonInfoActivityTest.text(points, R.id.jf_name));
        // the points earned on another day are not today's
        assertEquals("0分", PersonInfoActivityTest.text(points, R.id.jf_dayscore));
        assertEquals("120分", PersonInfoActivityTest.text(points, R.id.jf_totalscore));
        ListView tasks = (ListView) points.findViewById(R.id.list_task);
        // Compared with the rows of the intergral_task table, so adding seeded tasks does not
        // break the count.
        assertEquals(Backend.store().rows("intergral_task").size(), tasks.getAdapter().getCount());
        assertEquals("发布班级圈", cell(tasks, 0, R.id.taskname));
        // Shows the points earned so far against the task's maximum, for example 0 of 10.
        assertEquals("0/10积分", cell(tasks, 0, R.id.cur_intergral));
        assertEquals("完善资料", cell(tasks, 2, R.id.taskname));
        assertEquals("+20积分", cell(tasks, 2, R.id.max_intergral));
    }

    private static void comment(FriendCircleActivity feed, String words) {
        // Finds the row of the seeded post by its text and opens the comment box on that row.
        CircleTesting.row(feed, R.id.listView, R.id.tvContent, "周末带小红去了动物园。").findViewById(R.id.layComment).performClick();
        ((EditText) feed.findViewById(R.id.etComment)).setText(words);
        feed.findViewById(R.id.btnSendComment).performClick();
        // The store is polled for this exact text, so the words must not already be stored as
        // another comment.
        AppTest.until("the comment", () -> Backend.store().find("circle_comment", "exchange_comment_content", words) != null);
    }

    @Test
    public void aPostAndACommentEarnTheirPointsOnceADay() {
        FriendCircleActivity feed = CircleTesting.openFeed();
        AddCircleInfoActivity add = AddCircleInfoActivityTest.openAdd(feed);
        ((EditText) add.findViewById(R.id.tvcontent)).setText("今天去公园放风筝");
        add.findViewById(R.id.btnOk).performClick();
        // The add screen finishes once the post has been stored.
        AppTest.until("the post", () -> add.isFinishing());
        comment(feed, "动物园真好玩");
        // A second comment on the same day, which adds nothing: 120 plus 15 today gives the 135
        // below.
        comment(feed, "下次一起去");

        IntergralManagerActivity points = points();
        assertEquals("15分", PersonInfoActivityTest.text(points, R.id.jf_dayscore));
        assertEquals("135分", PersonInfoActivityTest.text(points, R.id.jf_totalscore));
        ListView tasks = (ListView) points.findViewById(R.id.list_task);
        // The post and comment tasks both show as done, while task 2 is untouched at 0 of 20.
        assertEquals("已获取积分", cell(tasks, 0, R.id.cur_intergral));
        assertEquals("已获取积分", cell(tasks, 1, R.id.cur_intergral));
        assertEquals("0/20积分", cell(tasks, 2, R.id.cur_intergral));
    }

    @Test
    public void aTaskOpensTheScreenTheServerNames() {
        IntergralManagerActivity points = points();
        // Row 2 opens the profile edit screen, and its data string "INTERGRAL" marks where it came
        // from.
        Views.clickRow((ListView) points.findViewById(R.id.list_task), 2);
        PersonalInfoActivity edit = AppTest.next(points, PersonalInfoActivity.class);
        assertEquals("INTERGRAL", edit.getIntent().getDataString());
        // The profile fields fill in after a server reply, so the nickname is polled first.
        AppTest.until("the profile", () -> "小明妈妈".equals(PersonInfoActivityTest.text(edit, R.id.nickname)));
        assertEquals("100001", PersonInfoActivityTest.text(edit, R.id.no));
        assertEquals("xiaoming@mail.example", PersonInfoActivityTest.text(edit, R.id.mail));
    }
}
